/*
 * Integration tests that run RabbitMqClient against a live broker. Each test calls Start, which
 * builds the Spring context, declares and purges the endpoint queue, then initializes the client.
 * The test's own connection and channel, opened in Connect, publish raw envelopes, fetch messages
 * and count what is left on a queue. Handlers record each payload in a blocking queue that Next
 * waits on, and settle each delivery through a replaceable Settle action. Close shuts the client
 * first, then the context, then the test connection.
 */
package com.rabbitmq.client;

import com.rabbitmq.configuration.EndpointConfig;
import com.rabbitmq.configuration.RabbitMessageQueueConfiguration;
import com.rabbitmq.interfaces.MessageHandlerBase;
import com.rabbitmq.interfaces.RmqMessageWrap;
import com.rabbitmq.utils.RabbitContract;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import static org.junit.Assert.*;

/**
 * Runs the client as Spring joins it against the broker at localhost:5672, on the endpoint queue
 * of rabbitmq_config.json. The handlers carry no @Component, so the scan of com.rabbitmq leaves
 * them out and each test registers its own.
 */
public class RabbitMqClientTest {
    /**
     * The key name "note" is what an envelope's MessageType may carry in place of the class name,
     * as the envelope test shows.
     */
    @RabbitContract(keyName = "note")
    public static class Note {
        /**
         * The public field names are the JSON keys the envelopes in these tests use.
         */
        public String Text;
        public int Number;

        public Note(String text, int number) {
            this.Text = text;
            this.Number = number;
        }
    }

    /**
     * Counts as a handler of Note only once a test passes its class to Start.
     */
    @Qualifier("MessageHandler")
    public static class NoteHandler extends MessageHandlerBase<Note> {
        /**
         * Filled from the consumer's thread and drained by Next on the test thread, so a blocking
         * queue is used.
         */
        final BlockingQueue<Note> Received = new LinkedBlockingQueue<>();
        /**
         * Defaults to Ack. Tests swap in Nack, conditional or empty actions before BeginConsume,
         * so the first delivery already uses the new action.
         */
        java.util.function.Consumer<RmqMessageWrap<Note>> Settle = RmqMessageWrap::Ack;

        @Override
        public void HandleMessage(RmqMessageWrap<Note> message) {
            // Settling comes before recording, so by the time Next returns a payload its ack or
            // nack has already been sent. The queue counts that follow depend on this order.
            Settle.accept(message);
            Received.add(message.getPayload());
        }
    }

    /**
     * A subclass, so getBeansOfType(NoteHandler.class) returns both beans for the one contract.
     */
    @Qualifier("MessageHandler")
    public static class SecondNoteHandler extends NoteHandler {
    }

    private AnnotationConfigApplicationContext context;
    private RabbitMqClient client;
    private String queue;
    private Connection connection;
    private Channel channel;

    @Before
    public void Connect() throws Exception {
        connection = new ConnectionFactory().newConnection();
        channel = connection.createChannel();
    }

    @After
    public void Close() throws Exception {
        // Skips the client when Start never ran or a test has already closed it.
        if (client != null && client.connection.isOpen()) client.close();
        if (context != null) context.close();
        connection.close();
    }

    /**
     * Scan, register and refresh must come in this order, since the handlers are not found by the
     * scan. The queue is declared and purged before Initialize, so leftovers from an earlier test
     * never reach a handler. The method returns the handler bean only when exactly one class is
     * given and null otherwise; the two-handler test fetches its beans itself.
     */
    private NoteHandler Start(Class<?>... handlers) throws Exception {
        context = new AnnotationConfigApplicationContext();
        context.scan("com.rabbitmq");
        if (handlers.length > 0) context.register(handlers);
        context.refresh();
        // The endpoint name is "backend", as SettingsComeFromTheConfigFile checks.
        queue = context.getBean(RabbitMessageQueueConfiguration.class).getEndpoints()[0].getEndpointName();
        channel.queueDeclare(queue, false, false, false, null);
        channel.queuePurge(queue);
        client = context.getBean(RabbitMqClient.class);
        client.Initialize();
        return handlers.length == 1 ? (NoteHandler) context.getBean(handlers[0]) : null;
    }

    private Note Next(NoteHandler handler) throws InterruptedException {
        // Waits at most five seconds, then fails the test instead of hanging.
        Note note = handler.Received.poll(5, TimeUnit.SECONDS);
        assertNotNull("the handler got no message", note);
        return note;
    }

    /**
     * Polls up to 50 times, 100 ms apart, so it gives up after about five seconds and returns
     * null. It uses autoAck true, so the message it returns is removed from the queue.
     */
    private GetResponse Get(String name) throws Exception {
        for (int i = 0; i < 50; i++) {
            GetResponse response = channel.basicGet(name, true);
            if (response != null) return response;
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void SettingsComeFromTheConfigFile() throws Exception {
        Start();
        RabbitMessageQueueConfiguration configuration = context.getBean(RabbitMessageQueueConfiguration.class);
        assertEquals("localhost", configuration.getHostName());
        assertEquals("guest", configuration.getUserName());
        assertEquals("guest", configuration.getPassword());
        EndpointConfig endpoint = configuration.getEndpoints()[0];
        assertEquals("backend", endpoint.getEndpointName());
        // With autoAck false, a delivery stays unacknowledged until a handler settles it.
        assertFalse(endpoint.getAutoAck());
    }

    @Test
    public void InitializeConnectsWithTheFiveSecondHeartbeatAndCloseClosesBoth() throws Exception {
        Start();
        assertTrue(client.connection.isOpen());
        assertTrue(client.channel.isOpen());
        assertEquals(5, client.connection.getHeartbeat());
        client.close();
        assertFalse(client.channel.isOpen());
        assertFalse(client.connection.isOpen());
    }

    @Test
    public void PublishedContractReachesItsHandlerAndAckEmptiesTheQueue() throws Exception {
        NoteHandler handler = Start(NoteHandler.class);
        client.BeginConsume();
        // The empty exchange name is AMQP's default exchange, which routes by the queue name given
        // as routing key.
        client.PublishMessage("", queue, new Note("hello", 7), null);
        Note note = Next(handler);
        assertEquals("hello", note.Text);
        assertEquals(7, note.Number);
        // Closing first returns any unacknowledged delivery to the queue, so a count of 0 proves
        // the handler's Ack reached the broker.
        client.close();
        assertEquals(0, channel.queueDeclarePassive(queue).getMessageCount());
    }

    @Test
    public void QueueOnlyPublishReachesItsHandler() throws Exception {
        NoteHandler handler = Start(NoteHandler.class);
        client.BeginConsume();
        client.PublishMessage(queue, new Note("direct", 3), null, Note.class);
        Note note = Next(handler);
        assertEquals("direct", note.Text);
        assertEquals(3, note.Number);
    }

    @Test
    public void SendBytesPublishesTheBytesAsGiven() throws Exception {
        Start();
        // A server-named queue on the test's own connection, with no consumer from the client.
        String bytesQueue = channel.queueDeclare().getQueue();
        // The zero and 0xff bytes are not text, so an equal body shows no encoding step was
        // applied.
        byte[] bytes = {0, 1, (byte) 0xff, 'x'};
        client.SendBytes(bytesQueue, bytes, new AMQP.BasicProperties.Builder().contentType("application/octet-stream").build());
        GetResponse response = Get(bytesQueue);
        assertNotNull(response);
        assertArrayEquals(bytes, response.getBody());
        assertEquals("application/octet-stream", response.getProps().getContentType());
    }

    @Test
    public void EnvelopeNamingTheContractClassReachesItsHandler() throws Exception {
        NoteHandler handler = Start(NoteHandler.class);
        client.BeginConsume();
        // Payload is a JSON string here, and MessageType is the fully qualified class name rather
        // than the key name.
        String envelope = "{\"Payload\":\"{\\\"Text\\\":\\\"by class\\\",\\\"Number\\\":2}\",\"MessageType\":\"" + Note.class.getName() + "\"}";
        channel.basicPublish("", queue, null, envelope.getBytes("UTF-8"));
        assertEquals("by class", Next(handler).Text);
        // A sender may put the payload in as a JSON object rather than a string.
        envelope = "{\"Payload\":{\"Text\":\"an object, with spaces\",\"Number\":4},\"MessageType\":\"note\"}";
        // This time MessageType is the key name "note".
        channel.basicPublish("", queue, null, envelope.getBytes("UTF-8"));
        assertEquals("an object, with spaces", Next(handler).Text);
    }

    @Test
    public void EnvelopeOfAnUnknownTypeIsNackedWithoutRequeue() throws Exception {
        NoteHandler handler = Start(NoteHandler.class);
        client.BeginConsume();
        String envelope = "{\"Payload\":\"{}\",\"MessageType\":\"no.such.Type\"}";
        channel.basicPublish("", queue, null, envelope.getBytes("UTF-8"));
        // The valid note is published after the unknown one, so receiving "after" means the
        // unknown envelope was already processed. A final count of 0 shows it was not requeued.
        client.PublishMessage("", queue, new Note("after", 1), null);
        assertEquals("after", Next(handler).Text);
        client.close();
        assertEquals(0, channel.queueDeclarePassive(queue).getMessageCount());
    }

    @Test
    public void TwoHandlersOfOneContractBothReceiveIt() throws Exception {
        Start(NoteHandler.class, SecondNoteHandler.class);
        Map<String, NoteHandler> handlers = context.getBeansOfType(NoteHandler.class);
        assertEquals(2, handlers.size());
        // One delivery: a second Ack of its tag would close the channel, so neither settles it.
        for (NoteHandler handler : handlers.values()) handler.Settle = message -> { };
        client.BeginConsume();
        client.PublishMessage("", queue, new Note("both", 1), null);
        for (NoteHandler handler : handlers.values()) assertEquals("both", Next(handler).Text);
    }

    @Test
    public void NackTrueRedeliversAndNackFalseDrops() throws Exception {
        NoteHandler handler = Start(NoteHandler.class);
        int[] deliveries = {0};
        // The counter sits in an array so the lambda can change it. The first delivery is
        // Nack(true) and goes back to the queue; the redelivery is Nack(false) and is dropped.
        handler.Settle = message -> message.Nack(deliveries[0]++ == 0);
        client.BeginConsume();
        client.PublishMessage("", queue, new Note("twice", 1), null);
        assertEquals("twice", Next(handler).Text);
        assertEquals("twice", Next(handler).Text);
        client.close();
        assertEquals(0, channel.queueDeclarePassive(queue).getMessageCount());
        // An empty Received shows no third delivery came.
        assertTrue(handler.Received.isEmpty());
    }

    @Test
    public void AckSettlesOnlyItsOwnDelivery() throws Exception {
        NoteHandler handler = Start(NoteHandler.class);
        // Only "second" is acked. If that Ack also settled earlier tags, "first" would not come
        // back after close.
        handler.Settle = message -> {
            if (message.getPayload().Text.equals("second")) message.Ack();
        };
        client.BeginConsume();
        client.PublishMessage("", queue, new Note("first", 1), null);
        client.PublishMessage("", queue, new Note("second", 2), null);
        Next(handler);
        Next(handler);
        client.close();
        GetResponse response = Get(queue);
        assertNotNull("the unacknowledged message did not come back", response);
        // The body is the JSON envelope, so it contains the Text value.
        assertTrue(new String(response.getBody(), "UTF-8").contains("first"));
    }

    @Test
    public void AckAndNackDoNothingOnAnAutoAckEndpoint() throws Exception {
        NoteHandler handler = Start(NoteHandler.class);
        // Set after Initialize but before BeginConsume, so the consumer starts in auto-acknowledge
        // mode.
        context.getBean(RabbitMessageQueueConfiguration.class).getEndpoints()[0].setAutoAck(true);
        handler.Settle = message -> {
            message.Ack();
            message.Nack(true);
        };
        client.BeginConsume();
        client.PublishMessage("", queue, new Note("auto", 1), null);
        // The count that follows goes through the client's channel, so it would fail if Ack or
        // Nack had closed that channel.
        Next(handler);
        // A settle sent for an auto-acknowledged delivery would close the channel.
        assertEquals(0, client.channel.queueDeclarePassive(queue).getMessageCount());
    }
}
