/*
 * Envelope that pairs an untyped payload with a message-type string; JsonSerializer reads incoming
 * bytes into it, and the payload is later bound to a concrete class.
 */
package com.rabbitmq.contract;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageCommon {
	private Object Payload;
	private String MessageType;

	public Object getPayload() {
		return Payload;
	}

	public void setPayload(Object payload) {
		Payload = payload;
	}

	public String getMessageType() {
		return MessageType;
	}

	public void setMessageType(String messageType) {
		MessageType = messageType;
	}

	/**
	 * Payload is typed Object, so after parsing it may hold a map or list rather than a String.
	 */
	public MessageCommon(String payload, String messageType) {
		this.Payload = payload;
		this.MessageType = messageType;
	}
	
	public MessageCommon(){}
	
	public void info(){
		System.out.println(this.Payload + " " +this.MessageType);
	}

	
}
