package com.app.common.utils;

/**
 * Constants shared by every service; com.gw.common.utils.Consts extends this class.
 */
public class Consts {
	/**
	 * Code of a failure that carries no code of its own.
	 */
	public static String NoKnowCode = "9999";
}
