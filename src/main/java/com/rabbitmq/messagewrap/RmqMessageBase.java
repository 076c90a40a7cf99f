/*
 * Concrete wrapper that MessageDispatcher builds per handler call; it keeps the acknowledgement
 * delegate, endpoint config and delivery so Ack and Nack report the outcome for that delivery.
 */
package com.rabbitmq.messagewrap;

import com.rabbitmq.client.Delivery;
import com.rabbitmq.client.MessageDelegate;
import com.rabbitmq.configuration.EndpointConfig;
import com.rabbitmq.interfaces.IMessageQueueClient;
import com.rabbitmq.interfaces.RmqMessageWrap;

public class RmqMessageBase<T> extends RmqMessageWrap<T> {
	private MessageDelegate Acknowledge;

	private EndpointConfig Conf;

	private Delivery Args;

	public RmqMessageBase(T payload, IMessageQueueClient client, MessageDelegate acknowledge, EndpointConfig conf,
			Delivery args) {
		this.Payload = payload;
		this.Client = client;
		this.Acknowledge = acknowledge;
		this.Conf = conf;
		this.Args = args;
	}

	@Override
	public T getPayload() {
		return Payload;
	}

	@Override
	public void setPayload(T t) {
		this.Payload = t;
	}

	@Override
	public IMessageQueueClient getClient() {
		return this.Client;
	}

	@Override
	public void setIMessageQueueClient(IMessageQueueClient client) {
		this.Client = client;
	}

	@Override
	public void Ack() {
		// Reports success with requeue false; the delegate decides what reaches the broker.
		this.Acknowledge.Acknowledgment(this.Conf, this.Args, true, false);
	}

	@Override
	public void Nack(Boolean requeue) {
		// Reports failure with the caller's requeue choice; a null Boolean is passed on unchanged.
		this.Acknowledge.Acknowledgment(this.Conf, this.Args, false, requeue);
	}

}
