/*
 * Contract MessageDispatcher fulfils: hands consumed messages to handlers, resolves contract key
 * names to types and offers an RPC entry point.
 */
package com.rabbitmq.interfaces;

import com.rabbitmq.client.Delivery;
import com.rabbitmq.client.MessageDelegate;
import com.rabbitmq.configuration.EndpointConfig;

import java.lang.reflect.Type;

public interface IMsgDispatcher {

	public interface IAcknoledge{
		void admit(boolean status, boolean b);
	}
	public void DispatchMessage(IMessageQueueClient client, MessageDelegate Acknowledge, Object message,
			Class messageType, EndpointConfig conf, Delivery args);

	
	/**
	 * MessageDispatcher returns null when no contract carries the key.
	 */
	public Type getCommonContracts(String key);
	
	
	public Object HandleRpcMessage(IMessageQueueClient client, Object body, IAcknoledge acknowledge,
			Type requestArgsType, Type returnValueType);
}
