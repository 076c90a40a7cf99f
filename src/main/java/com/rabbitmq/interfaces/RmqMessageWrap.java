/*
 * What a handler receives: the typed payload, the client it came through, and Ack or Nack to
 * settle the delivery.
 */
package com.rabbitmq.interfaces;

public abstract class RmqMessageWrap<T> {
	public T Payload;
	
	public IMessageQueueClient Client;
	
	public abstract T getPayload();
	
	public abstract void setPayload(T t);
	
	public abstract IMessageQueueClient getClient();
	
	public abstract void setIMessageQueueClient(IMessageQueueClient client);
	
	public abstract void Ack();
	
	public abstract void Nack(Boolean requeue);
}
