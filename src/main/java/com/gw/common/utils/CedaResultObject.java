package com.gw.common.utils;

/**
 * 返回结果 {"data": {对象}} 中的对象转换, data只有一个对象时用此类引用
 *
 */
public class CedaResultObject extends CedaResultMap {

	private static final long serialVersionUID = 1L;

	/**
	 * Hides the inherited Map data field. Code holding a CedaResultMap reference still reads the
	 * Hashtable one.
	 */
	public Object data;
}
