/*
 * Shared connection setup for RabbitMQ clients. The constructor keeps the configuration and
 * prepares a connection factory. Initialize() then copies host, user name and password from the
 * configuration into that factory and opens the connection through CreateConnection, which
 * subclasses may override. Subclasses work with the protected connection and channel fields and
 * must supply close().
 */
package com.rabbitmq.client;

import com.rabbitmq.configuration.RabbitMessageQueueConfiguration;
import com.rabbitmq.interfaces.IMessageProcessBehaviuor;
import com.rabbitmq.interfaces.IMessageSerializer;
import com.rabbitmq.interfaces.IMsgDispatcher;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("RabbitClientBase")
public abstract class RabbitClientBase implements Closeable {
    protected Connection connection;
    protected Channel channel;
    protected HashMap<String,Consumer> registratedConsumers;

    @Autowired
    public RabbitMessageQueueConfiguration configuration;

    @Autowired
    public IMsgDispatcher dispatcher;

    public HashMap<Long, Integer> deliveryCount;
    
    public HashMap<MessageProcessPhase, List<IMessageProcessBehaviuor>> BehavioursDict;

    public static String redeliveryCount = "redeliveryCount";

    protected ConnectionFactory connectionFactory;

    protected IMessageSerializer serializer;

    /**
     * Initialize() connects with this factory, so the 5-second heartbeat set here reaches the
     * connection.
     */
    public RabbitClientBase(RabbitMessageQueueConfiguration configuration) {
        this.configuration = configuration;
        deliveryCount = new HashMap<>();
        registratedConsumers = new HashMap<>();

        this.connectionFactory = new ConnectionFactory();
        this.connectionFactory.setRequestedHeartbeat(5);
    }

    /**
     * IOException and TimeoutException are printed and not rethrown, so the method returns
     * whatever connection was last assigned, which is null if no connection was ever opened.
     */
    protected Connection CreateConnection(ConnectionFactory connectionFactory) {
        try {
            connection = connectionFactory.newConnection();
            connection.createChannel();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (TimeoutException e) {
            e.printStackTrace();
        }
        return connection;
    }

    /**
     * Port is not copied from the configuration, so the factory keeps its own port setting.
     */
    public void Initialize(){
        connectionFactory.setHost(configuration.getHostName());
        connectionFactory.setUsername(configuration.getUserName());
        connectionFactory.setPassword(configuration.getPassword());
        CreateConnection(connectionFactory);
    }
    @Override
    public abstract void close();
}
