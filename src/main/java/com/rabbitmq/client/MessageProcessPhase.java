/*
 * Keys the behaviour lists in RabbitClientBase: before processing, after processing, or on error.
 */
package com.rabbitmq.client;

public enum MessageProcessPhase {
    BeforeProcess,
    AfterProcess,
    OnError
}
