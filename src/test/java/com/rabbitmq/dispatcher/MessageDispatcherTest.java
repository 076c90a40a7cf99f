/*
 * Unit tests of MessageDispatcher with no broker. A dispatcher is built from handler instances;
 * construction maps contract key names to classes, and DispatchMessage passes a payload to the
 * handlers of its class. Arguments these tests do not need are passed as null.
 */
package com.rabbitmq.dispatcher;

import com.rabbitmq.interfaces.MessageHandlerBase;
import com.rabbitmq.interfaces.RmqMessageWrap;
import com.rabbitmq.utils.RabbitContract;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.*;

public class MessageDispatcherTest {
    /**
     * First and Second share the key name "shared", so a dispatcher that knows both handlers has a
     * conflict.
     */
    @RabbitContract(keyName = "shared")
    public static class First {
    }

    @RabbitContract(keyName = "shared")
    public static class Second {
    }

    public static class FirstHandler extends MessageHandlerBase<First> {
        final List<Object> Received = new ArrayList<>();

        @Override
        public void HandleMessage(RmqMessageWrap<First> message) {
            Received.add(message.getPayload());
        }
    }

    public static class SecondHandler extends MessageHandlerBase<Second> {
        @Override
        public void HandleMessage(RmqMessageWrap<Second> message) {
        }
    }

    /**
     * X is unrelated to the contract, so the contract has to be taken from the
     * MessageHandlerBase<First> argument and not from Tagged's own type argument String.
     */
    public static abstract class Tagged<X> extends MessageHandlerBase<First> {
    }

    public static class TaggedFirstHandler extends Tagged<String> {
        final List<Object> Received = new ArrayList<>();

        @Override
        public void HandleMessage(RmqMessageWrap<First> message) {
            Received.add(message.getPayload());
        }
    }

    @Test(expected = RuntimeException.class)
    public void MessageClassWithoutHandlerThrows() {
        // Only First has a handler, so dispatching a Second must throw.
        new MessageDispatcher(new MessageHandlerBase<?>[] { new FirstHandler() })
                .DispatchMessage(null, null, new Second(), Second.class, null, null);
    }

    @Test
    public void HandlerBehindAnIntermediateGenericClassIsFoundForItsContract() {
        TaggedFirstHandler handler = new TaggedFirstHandler();
        MessageDispatcher dispatcher = new MessageDispatcher(new MessageHandlerBase<?>[] { handler });
        assertEquals(First.class, dispatcher.getCommonContracts("shared"));
        First message = new First();
        dispatcher.DispatchMessage(null, null, message, First.class, null, null);
        assertSame(message, handler.Received.get(0));
    }

    @Test(expected = RuntimeException.class)
    public void TwoContractClassesUnderOneKeyNameThrow() {
        // The clash is detected while the dispatcher is being constructed, before any dispatch.
        new MessageDispatcher(new MessageHandlerBase<?>[] { new FirstHandler(), new SecondHandler() });
    }
}
