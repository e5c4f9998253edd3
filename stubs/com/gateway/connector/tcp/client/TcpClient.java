/*
 * Stand-in for the gateway connector (com.gateway.connector), which no registry serves: a small
 * working replacement on plain sockets, written for this project.
 */
package com.gateway.connector.tcp.client;

import com.gateway.connector.proto.Proto;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One connection to a TcpServer: requests matched to replies by seqId, and subscriptions.
 */
public class TcpClient {
	private final Logger logger = LoggerFactory.getLogger(getClass());
	private final AtomicInteger seqIds = new AtomicInteger();
	private final ConcurrentHashMap<Integer, IRspCallBack> callBacks = new ConcurrentHashMap<Integer, IRspCallBack>();
	private final ConcurrentHashMap<String, Set<IMessage<String>>> listeners = new ConcurrentHashMap<String, Set<IMessage<String>>>();
	private Socket socket;
	private DataOutputStream out;
	private boolean gzip;

	/**
	 * With gzip, the bodies this side sends go compressed.
	 */
	public void setGzip(boolean gzip) {
		this.gzip = gzip;
	}

	public void connect(String host, int port) throws IOException {
		socket = new Socket(host, port);
		out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		Thread reader = new Thread(() -> read(in), "TcpClient-" + host + ":" + port);
		reader.setDaemon(true);
		reader.start();
	}

	private void read(DataInputStream in) {
		try {
			while (true) {
				Proto proto = Proto.read(in);
				try {
					if (proto.getOperation() == Proto.REPLY) {
						IRspCallBack callBack = callBacks.remove(proto.getSeqId());
						if (callBack != null) {
							callBack.onRspMessage(proto.getContent());
						}
					} else if (proto.getOperation() == Proto.PUBLISH) {
						for (IMessage<String> listener : listeners.getOrDefault(proto.getTopic(), ConcurrentHashMap.newKeySet())) {
							listener.onMessage(proto.getTopic(), proto.getContent());
						}
					}
				} catch (RuntimeException e) {
					logger.error(proto.getTopic(), e);
				}
			}
		} catch (IOException e) {
			logger.debug("connection closed: {}", e.getMessage());
		}
	}

	/**
	 * Sends the request; callBack hears its reply.
	 */
	public void request(String sid, String topic, String content, IRspCallBack callBack) throws IOException {
		Proto proto = new Proto();
		proto.setOperation(Proto.REQUEST);
		proto.setSeqId(seqIds.incrementAndGet());
		proto.setSessionId(sid);
		proto.setTopic(topic);
		proto.setContent(content);
		callBacks.put(proto.getSeqId(), callBack);
		proto.write(out, gzip);
	}

	/**
	 * listener hears every message that the server publishes on topic.
	 */
	public void subscribe(String topic, IMessage<String> listener) throws IOException {
		listeners.computeIfAbsent(topic, key -> ConcurrentHashMap.newKeySet()).add(listener);
		Proto proto = new Proto();
		proto.setOperation(Proto.SUBSCRIBE);
		proto.setTopic(topic);
		proto.write(out, gzip);
	}

	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
