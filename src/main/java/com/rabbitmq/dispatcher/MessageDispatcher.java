/*
 * Routes each consumed message to every handler registered for its contract class. Spring injects
 * the handlers qualified "MessageHandler", and BuildHandlers reads each one's
 * MessageHandlerBase<T> argument, groups handlers by T and records T under its RabbitContract key
 * name. DispatchMessage looks up the handlers by the message's class and calls each in array order
 * with its own wrapper.
 */
package com.rabbitmq.dispatcher;

import com.rabbitmq.client.Delivery;
import com.rabbitmq.client.MessageDelegate;
import com.rabbitmq.configuration.EndpointConfig;
import com.rabbitmq.interfaces.IMessageQueueClient;
import com.rabbitmq.interfaces.IMsgDispatcher;
import com.rabbitmq.interfaces.MessageHandlerBase;
import com.rabbitmq.messagewrap.RmqMessageBase;
import com.rabbitmq.utils.RabbitContract;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component("messageDispatcher")
public class MessageDispatcher implements IMsgDispatcher {
	/**
	 * Keyed by the handler's type argument T; a class with no handler is absent rather than mapped
	 * to an empty list.
	 */
	private HashMap<Type, List<MessageHandlerBase>> dispatcherInvocators;

	/**
	 * Contract key name to type; it stays empty unless some handler's contract carries
	 * RabbitContract.
	 */
	private HashMap<String, Type> commonContracts = new HashMap<String, Type>();
	
	
	@Autowired
	public MessageDispatcher(@Qualifier("MessageHandler") MessageHandlerBase<?>[] messageHandlers) {
		this.dispatcherInvocators = BuildHandlers(messageHandlers);
	}

	public HashMap<Type, List<MessageHandlerBase>> BuildHandlers(MessageHandlerBase<?>[] messageHandlers) {
		HashMap<Type, List<MessageHandlerBase>> maps = new HashMap<Type, List<MessageHandlerBase>>();
		HashMap<String, Type> commonContracts = new HashMap<String, Type>();

		if (messageHandlers != null) {
			for (MessageHandlerBase messageHandler : messageHandlers) {
				// For class OrderHandler extends MessageHandlerBase<Order> the first type already
				// matches and the loop doesn't run. A subclass that extends MessageHandlerBase raw
				// climbs past Object to null and fails with a NullPointerException.
				Type type = messageHandler.getClass().getGenericSuperclass();

				// walk up the class hierarchy until MessageHandlerBase<T> is reached
				while (!(type instanceof ParameterizedType) || (((ParameterizedType) type).getRawType() != MessageHandlerBase.class)) {
					if (type instanceof ParameterizedType) {
						type = ((Class) ((ParameterizedType) type).getRawType()).getGenericSuperclass();
					} else
						type = ((Class) type).getGenericSuperclass();
				}

				List<MessageHandlerBase> objs = maps.getOrDefault(((ParameterizedType) type).getActualTypeArguments()[0], new ArrayList<MessageHandlerBase>());

				objs.add(messageHandler);

				Type contractType = ((ParameterizedType) type).getActualTypeArguments()[0];
				// The type argument must be a concrete class; a type variable or parameterized
				// type fails this cast.
				Class c = (Class) contractType;
				if(c.isAnnotationPresent(RabbitContract.class)){
					String contractName = ((RabbitContract)c.getAnnotation(RabbitContract.class)).keyName();
					//обрабатываем контрактооь
					if(commonContracts.containsKey(contractName) && commonContracts.get(contractName) != contractType){
						throw new RuntimeException("уже есть такой ключ");
					}
					commonContracts.put(contractName,  contractType);
					// The local map only grows, so the last assignment leaves the field holding
					// every key seen.
					this.commonContracts = commonContracts;
				}
				maps.put(contractType, objs);
			}
		}
		
		
		return maps;
	}

	@Override
	public void DispatchMessage(IMessageQueueClient client, MessageDelegate acknowledge, Object message,
			Class messageClazz, EndpointConfig conf, Delivery args) {
		// Matching is by exact class, so a subclass of a contract type finds no handlers and
		// throws below.
		List<MessageHandlerBase> handlers = this.dispatcherInvocators.getOrDefault(messageClazz, null);

		if (handlers == null)
			throw new RuntimeException("не найден обраточик! " + messageClazz.toString());
		else {
			for (MessageHandlerBase handler : handlers) {
				// Each handler gets its own wrapper, so setPayload in one handler doesn't change
				// what the next receives, while changes inside the payload object are shared.
				handler.HandleMessage(new RmqMessageBase<Object>(message, client, acknowledge, conf, args));
			}
		}
	}

	@Override
	public Object HandleRpcMessage(IMessageQueueClient client, Object body, IMsgDispatcher.IAcknoledge acknowledge,
			Type requestArgsType, Type returnValueType) {
		return null;
	}

	public HashMap<String, Type> getCommonContracts() {
		return commonContracts;
	}

	@Override
	public Type getCommonContracts(String key) {
		// Null for an unknown key.
		return commonContracts.getOrDefault(key, null);

	}
}
