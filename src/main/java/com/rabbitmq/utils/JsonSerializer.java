/*
 * Gson-backed serializer: outgoing objects become pretty-printed UTF-8 JSON, and incoming bytes
 * are read first as a MessageCommon envelope, after which DeserializeTransferPayload binds its
 * payload to the requested class.
 */
package com.rabbitmq.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rabbitmq.contract.MessageCommon;
import com.rabbitmq.interfaces.IMessageSerializer;

import java.io.IOException;
import java.lang.reflect.Type;

import org.springframework.stereotype.Component;

@Component
public class JsonSerializer implements IMessageSerializer {
	Gson gson = new GsonBuilder().setPrettyPrinting().create();

	public JsonSerializer() {
	}

	@Override
	public byte[] SerializeTransferMessage(Object message, Type type) throws IOException {
		// The type argument is not used; Gson writes the object by its runtime class.
		return this.gson.toJson(message).getBytes("UTF-8");
	}

	@Override
	public String SerializeTransferString(Object message) throws IOException {
		return this.gson.toJson(message);
	}

	@Override
	public Object DeserializeRpcMessage(byte[] message, Type argsType) {
		return null;
	}

	@Override
	public Object DeserializeTransferMessage(byte[] bytearray, Type clazz) throws IOException {
		// Always yields MessageCommon, whatever type is passed; the plain Gson parses the same
		// input as the pretty-printing one.
		return new Gson().fromJson(new String(bytearray, "UTF-8"), MessageCommon.class);
	}

	@Override
	public Object DeserializeTransferPayload(Object msg, Class clazz) throws IOException {
		// A string payload is parsed as it is; an object payload is written back to JSON first.
		return gson.fromJson(msg instanceof String ? (String) msg : gson.toJson(msg), clazz);
	}
}
