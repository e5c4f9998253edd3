package com.app.common.utils;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * JSON to objects with fastjson.
 */
public class JsonUtils {

	public static <T> T Deserialize(String json, Class<T> clazz) {
		return JSON.parseObject(json, clazz);
	}

	/**
	 * A JSON array becomes a list of clazz.
	 */
	public static <T> List<T> Deserialize2(String json, Class<T> clazz) {
		return JSON.parseArray(json, clazz);
	}
}
