/*
 * Stand-in for the gateway connector (com.gateway.connector), which no registry serves: a small
 * working replacement on plain sockets, written for this project.
 */
package com.gateway.connector.tcp.server;

import com.gateway.connector.proto.Proto;

/**
 * A proto to send, and the session it goes to.
 */
public class MessageWrapper {
	public enum MessageProtocol {
		REPLY
	}

	public final MessageProtocol protocol;
	public final String sessionId;
	public final Proto proto;

	public MessageWrapper(MessageProtocol protocol, String sessionId, Proto proto) {
		this.protocol = protocol;
		this.sessionId = sessionId;
		this.proto = proto;
	}
}
