/*
 * Callback through which a consumer acknowledges or rejects one delivery from a configured
 * endpoint.
 */
package com.rabbitmq.client;

import com.rabbitmq.configuration.EndpointConfig;

 public abstract class MessageDelegate {
     public abstract void Acknowledgment(EndpointConfig endpointConfig, Delivery delivery, boolean ack, boolean requeue);
 }
