/*
 * Contract for a closeable client that publishes objects or raw bytes and starts consuming.
 */
package com.rabbitmq.interfaces;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.BasicProperties;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Type;

public interface IMessageQueueClient extends Closeable {
	
	public void PublishMessage(
			String QueueName, 
			Object message, 
			BasicProperties basicProperties,
			Type clazz);
	
	public void SendBytes(String QueueName, byte[] message, BasicProperties basicProperties);
	
	/**
	 * Exchange-and-queue variant; unlike the overload above it takes AMQP.BasicProperties and
	 * declares IOException.
	 */
	public void PublishMessage(String exchange, String QueueName, 
			Object message, 
			AMQP.BasicProperties basicProperties) throws IOException;

	
	public void BeginConsume() throws IOException;

}
