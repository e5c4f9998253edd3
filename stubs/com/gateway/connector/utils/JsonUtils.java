/*
 * Stand-in for the gateway connector (com.gateway.connector), which no registry serves: a small
 * working replacement on plain sockets, written for this project.
 */
package com.gateway.connector.utils;

import com.alibaba.fastjson.JSON;

/**
 * JSON with fastjson.
 */
public class JsonUtils {

	public static String Serializer(Object object) {
		return JSON.toJSONString(object);
	}

	public static byte[] SerializerBytes(Object object) {
		return JSON.toJSONBytes(object);
	}

	public static <T> T Deserialize(String json, Class<T> clazz) {
		return JSON.parseObject(json, clazz);
	}
}
