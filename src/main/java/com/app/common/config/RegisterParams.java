package com.app.common.config;

/**
 * One ZooKeeper address a server registers with.
 */
public class RegisterParams {
	public String Host = "";
	public int Port = 0;
}
