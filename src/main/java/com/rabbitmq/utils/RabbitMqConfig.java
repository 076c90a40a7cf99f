/*
 * Connection settings and an endpoint list read from JSON through Jackson.
 */
package com.rabbitmq.utils;

import com.rabbitmq.configuration.EndpointConfig;

import org.codehaus.jackson.annotate.JsonProperty;

public class RabbitMqConfig {
	/**
	 * The annotations fix the capitalized JSON keys; with no setters, Jackson fills these private
	 * fields directly.
	 */
	@JsonProperty("Endpoints")
	private EndpointConfig[] Endpoints;
	@JsonProperty("HostName")
	private String HostName;
	@JsonProperty("UserName")
	private String UserName;
	@JsonProperty("Password")
	private String Password;
	@JsonProperty("QueueName")
	private String QueueName;

	public EndpointConfig[] getEndpoints() {
		return Endpoints;
	}

	public String getHostName() {
		return HostName;
	}

	public String getUserName() {
		return UserName;
	}

	public String getPassword() {
		return Password;
	}

	public String getQueueName() {
		return QueueName;
	}

	

}
