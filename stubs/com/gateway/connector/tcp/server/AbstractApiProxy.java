/*
 * Stand-in for the gateway connector (com.gateway.connector), which no registry serves: a small
 * working replacement on plain sockets, written for this project.
 */
package com.gateway.connector.tcp.server;

import com.gateway.connector.proto.Proto;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Answers the requests that a TcpServer receives and publishes to its subscribers.
 */
public abstract class AbstractApiProxy {
	/**
	 * Runs each request.
	 */
	protected ExecutorService executorService = Executors.newCachedThreadPool();
	TcpServer server;

	/**
	 * sessionId of the proto is "<connection id>=NOP=<client sid>", or the connection id alone
	 * when the client sent none; the reply goes to the connection that the wrapper names.
	 */
	public abstract MessageWrapper OnRequestReply(SystemMessage sMsg, Proto proto, String serverName, String topic, String content);

	/**
	 * Sends content to every connection subscribed to topic and returns their ids.
	 */
	public List<String> notify(String topic, String content) {
		TcpServer tcpServer = server;
		return tcpServer == null ? new ArrayList<String>() : tcpServer.publish(topic, content);
	}
}
