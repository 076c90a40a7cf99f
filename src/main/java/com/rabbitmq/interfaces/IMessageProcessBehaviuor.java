package com.rabbitmq.interfaces;

import com.rabbitmq.client.MessageProcessPhase;

/**
 * Pluggable step run on raw message bytes at a given processing phase, bound to a client.
 */
public interface IMessageProcessBehaviuor {
	void InvokeBehaviour(byte[] input);
	MessageProcessPhase ProcessPhase();
	void SetClient(IMessageQueueClient pClient);
}
