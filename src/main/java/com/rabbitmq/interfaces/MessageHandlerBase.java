/*
 * Base for handlers; MessageDispatcher routes messages of class T by reading T from each subclass.
 */
package com.rabbitmq.interfaces;

public abstract class MessageHandlerBase<T> {
	public abstract void HandleMessage(RmqMessageWrap<T> message);
}
