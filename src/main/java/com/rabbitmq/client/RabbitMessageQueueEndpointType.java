package com.rabbitmq.client;

/**
 * Kind of endpoint named in configuration, read through getEndpointType.
 */
public enum RabbitMessageQueueEndpointType {
    Queue,
    Exchange
}
