/*
 * RabbitMQ client that publishes objects wrapped in a MessageCommon envelope and consumes from
 * every configured endpoint. Publishing reads the message class's @RabbitContract key name,
 * serializes the object to a transfer string, wraps it with that name and serializes the envelope
 * to bytes. Consuming reverses this: it resolves the payload class from the envelope's type name
 * and hands the object to the dispatcher along with acknowDel. All calls share the one channel
 * opened in CreateConnection, so Initialize() must run before publishing or consuming.
 */
package com.rabbitmq.client;

import com.rabbitmq.configuration.EndpointConfig;
import com.rabbitmq.configuration.RabbitMessageQueueConfiguration;
import com.rabbitmq.contract.MessageCommon;
import com.rabbitmq.interfaces.IMessageQueueClient;
import com.rabbitmq.interfaces.IMessageSerializer;
import com.rabbitmq.utils.RabbitContract;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RabbitMqClient extends RabbitClientBase implements IMessageQueueClient {

    private Map<Class, String> cache;
    /**
     * Hides the base class's serializer field; every serialize and deserialize call in this class
     * uses this injected one.
     */
    @Autowired
    IMessageSerializer serializer;

    public RabbitMqClient(RabbitMessageQueueConfiguration configuration) {
        super(configuration);
        cache = new HashMap<Class, String>();
    }
    @Override
    public Connection CreateConnection(ConnectionFactory connectionFactory) {
        try {
            connection = connectionFactory.newConnection();
            channel = connection.createChannel();
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        catch (TimeoutException e) {
            throw new RuntimeException(e);
        }
        return connection;
    }
    @Override
    public void close() {
        if (channel != null){

            try {
                channel.close();
            }
            catch (IOException e){
                e.printStackTrace();
            } catch (TimeoutException e) {
                e.printStackTrace();
            }
        }
        if (connection != null) {
            try {
                connection.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void PublishMessage(String queue, Object msg, BasicProperties props, Type messageType) {
        try {
            PublishMessage("", queue, msg, (AMQP.BasicProperties) props);
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void SendBytes(String queue, byte[] bytes, BasicProperties props) {
        try {
            channel.basicPublish("", queue, (AMQP.BasicProperties) props, bytes);
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void PublishMessage(String exchanger, String queue, Object msg, AMQP.BasicProperties props) throws IOException {
        Class messageType = msg.getClass();
        String contractName = null;
        MessageCommon message = null;

        contractName = cache.getOrDefault(messageType,null);

        if (contractName == null) {
            // msg's class must carry @RabbitContract; otherwise getAnnotation returns null and
            // keyName() throws NullPointerException, and a null msg already fails at getClass().
            RabbitContract rabbitContract = (RabbitContract) messageType.getAnnotation(RabbitContract.class);
            contractName = rabbitContract.keyName();
        }

        // The payload is serialized first, then the envelope holding that string and the contract
        // name is serialized again, with the payload's class passed along.
        message = new MessageCommon(serializer.SerializeTransferString(msg), contractName);

        byte[] res = serializer.SerializeTransferMessage(message, messageType);

        channel.basicPublish(exchanger, queue, props, res);
    }

    @Override
    public void BeginConsume() throws IOException{

        for (final EndpointConfig conf : configuration.getEndpoints()) {

            DeliverCallback deliverCallback = (consumerTag, delivery) -> {
                MessageCommon messageCommon = null;
                Object msg = null;
                Class c;
                // This step sits outside the try, so a failure here is not caught by it and no
                // nack is sent for the delivery.
                messageCommon = (MessageCommon) serializer.DeserializeTransferMessage(delivery.getBody(), MessageCommon.class);
                try {
                    // Prefer a registered contract type, otherwise resolve the @RabbitContract type by its class name
                    Class typeContract = (Class) dispatcher.getCommonContracts(messageCommon.getMessageType());
                    c = typeContract != null ? typeContract : resolveContractType(messageCommon.getMessageType());
                    msg = serializer.DeserializeTransferPayload(messageCommon.getPayload(), c);

                    // acknowDel is passed in so the dispatcher can ack or nack through this
                    // client's channel.
                    dispatcher.DispatchMessage(this,acknowDel,msg,c,conf,delivery);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    // An unresolvable type is nacked with requeue false, so the broker does not
                    // redeliver it to this queue.
                    acknowDel.Acknowledgment(conf, delivery, false, false);
                }
            };

            // The endpoint name is used as the queue name. AutoAck must be set for every endpoint,
            // because a null Boolean fails when it is unboxed here. The cancel callback does
            // nothing.
            channel.basicConsume(conf.getEndpointName(), conf.getAutoAck(), deliverCallback, consumerTag -> { });
        }
    }

    private Class resolveContractType(String typeName) throws ClassNotFoundException {
        Class type = Class.forName(typeName, false, RabbitMqClient.class.getClassLoader());
        if (!type.isAnnotationPresent(RabbitContract.class)) {
            throw new ClassNotFoundException(typeName);
        }
        return type;
    }

    /**
     * Does nothing for auto-ack endpoints, where the broker already treats the delivery as
     * acknowledged. Otherwise it acks, or nacks with the given requeue flag, only this delivery
     * tag (multiple is false). IO errors are printed, not thrown.
     */
    MessageDelegate acknowDel = new MessageDelegate() {
        @Override
        public void Acknowledgment(EndpointConfig endpointConfig, Delivery delivery, boolean ack, boolean requeue) {
            if (endpointConfig.getAutoAck()) return;
            if (ack)
                try {
                    channel.basicAck(delivery.getEnvelope().getDeliveryTag(),false);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            else
                try {
                    channel.basicNack(delivery.getEnvelope().getDeliveryTag(),false, requeue );
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    };
}
