package example;

import com.rabbitmq.utils.RabbitContract;

/**
 * A contract: its JSON travels in the envelope under the key name "greeting".
 */
@RabbitContract(keyName = "greeting")
public class Greeting {
    public String Text;

    public Greeting(String text) {
        this.Text = text;
    }
}
