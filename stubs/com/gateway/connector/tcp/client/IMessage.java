/*
 * Stand-in for the gateway connector (com.gateway.connector), which no registry serves: a small
 * working replacement on plain sockets, written for this project.
 */
package com.gateway.connector.tcp.client;

/**
 * Hears the messages published on a subscribed topic.
 */
public interface IMessage<T> {
	void onMessage(String topic, T content);
}
