/*
 * One endpoint to consume from: its name, which RabbitMqClient uses as the queue in basicConsume,
 * and whether deliveries are auto-acknowledged; Jackson maps the capitalised JSON keys.
 */
package com.rabbitmq.configuration;

import org.codehaus.jackson.annotate.JsonProperty;

public class EndpointConfig {
    @JsonProperty("EndpointName")
    private  String EndpointName;
    @JsonProperty("AutoAck")
    private  Boolean AutoAck;

    public String getEndpointName() {
        return EndpointName;
    }

    public void setEndpointName(String endpointName) {
        EndpointName = endpointName;
    }

    public Boolean getAutoAck() {
        return AutoAck;
    }

    public void setAutoAck(Boolean autoAck) {
        AutoAck = autoAck;
    }
}
