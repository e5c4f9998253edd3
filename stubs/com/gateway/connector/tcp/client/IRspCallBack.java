/*
 * Stand-in for the gateway connector (com.gateway.connector), which no registry serves: a small
 * working replacement on plain sockets, written for this project.
 */
package com.gateway.connector.tcp.client;

/**
 * Hears the reply to one request.
 */
public interface IRspCallBack {
	void onRspMessage(String content);
}
