/*
 * A runnable caller of the library. It opens a Spring context over the library package and the
 * example package, so GreetingHandler is picked up by its @Component. It declares the endpoint
 * queue over a connection of its own, then initializes the client, starts consuming and publishes
 * two greetings. It waits up to ten seconds on the handler's latch, closes the client and the
 * context, and exits with status 1 if not both greetings were handled.
 */
package example;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.RabbitMqClient;
import com.rabbitmq.configuration.RabbitMessageQueueConfiguration;

import java.util.concurrent.TimeUnit;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * A caller: publishes two greetings to the configured endpoint and waits until its handler has
 * settled both.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("com.rabbitmq", "example");
        RabbitMessageQueueConfiguration configuration = context.getBean(RabbitMessageQueueConfiguration.class);
        String queue = configuration.getEndpoints()[0].getEndpointName();

        // The library declares no queue: that is the broker owner's part.
        ConnectionFactory factory = new ConnectionFactory();
        // The declaring connection uses the same host and credentials as the client, taken from
        // the configuration.
        factory.setHost(configuration.getHostName());
        factory.setUsername(configuration.getUserName());
        factory.setPassword(configuration.getPassword());
        // Try-with-resources closes the channel before the connection.
        try (Connection connection = factory.newConnection(); Channel channel = connection.createChannel()) {
            channel.queueDeclare(queue, false, false, false, null);
        }

        RabbitMqClient client = context.getBean(RabbitMqClient.class);
        client.Initialize();
        client.BeginConsume();
        client.PublishMessage("", queue, new Greeting("Hello"), null);
        client.PublishMessage("", queue, new Greeting("World"), null);
        // await returns false on timeout instead of throwing.
        boolean handled = GreetingHandler.Handled.await(10, TimeUnit.SECONDS);

        // Closed before the result is checked, so cleanup runs on failure too.
        client.close();
        context.close();
        if (!handled) {
            System.err.println("Not every greeting was handled");
            System.exit(1);
        }
    }
}
