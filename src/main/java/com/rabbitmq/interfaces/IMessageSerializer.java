/*
 * Converts messages to and from bytes or strings; JsonSerializer first reads an envelope, then
 * binds its payload to a given class.
 */
package com.rabbitmq.interfaces;

import java.io.IOException;
import java.lang.reflect.Type;

public interface IMessageSerializer {
	byte[] SerializeTransferMessage(Object message, Type type) throws IOException;
	
	
	String SerializeTransferString(Object message) throws IOException;
		
	Object DeserializeRpcMessage(byte[] message, Type argsType);

	Object DeserializeTransferMessage(byte[] bytearray, Type type) throws IOException;
	
	Object DeserializeTransferPayload(Object desrMsg, Class clazz) throws IOException;
}
