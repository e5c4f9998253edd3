/*
 * HashMap used as a reply wrapper whose own entries sit beside a separate data map and a
 * noPermitTopics list of strings.
 */
package com.gw.common.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 返回结果 {"data": {对象}} 中的对象转换
 *
 */
public class CedaResultMap extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;
	protected static Logger logger = LoggerFactory.getLogger(CedaResultMap.class);
	
	public Map<String, Object> data = new Hashtable<>();
	public List<String> noPermitTopics = new ArrayList<>();
}
