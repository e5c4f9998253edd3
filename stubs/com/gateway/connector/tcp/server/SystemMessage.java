/*
 * Stand-in for the gateway connector (com.gateway.connector), which no registry serves: a small
 * working replacement on plain sockets, written for this project.
 */
package com.gateway.connector.tcp.server;

/**
 * Where a request came from.
 */
public class SystemMessage {
	public final String remoteAddress;

	public SystemMessage(String remoteAddress) {
		this.remoteAddress = remoteAddress;
	}
}
