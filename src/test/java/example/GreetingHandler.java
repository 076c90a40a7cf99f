package example;

import com.rabbitmq.interfaces.MessageHandlerBase;
import com.rabbitmq.interfaces.RmqMessageWrap;

import java.util.concurrent.CountDownLatch;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * A handler bean: the dispatcher hands it every Greeting that arrives on an endpoint.
 */
@Component
@Qualifier("MessageHandler")
public class GreetingHandler extends MessageHandlerBase<Greeting> {
    public static final CountDownLatch Handled = new CountDownLatch(2);

    @Override
    public void HandleMessage(RmqMessageWrap<Greeting> message) {
        System.out.println("Handled: " + message.getPayload().Text);
        message.Ack();
        Handled.countDown();
    }
}
