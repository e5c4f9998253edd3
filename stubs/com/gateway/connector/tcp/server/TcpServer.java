/*
 * Stand-in for the gateway connector (com.gateway.connector), which no registry serves: a small
 * working replacement on plain sockets, written for this project.
 */
package com.gateway.connector.tcp.server;

import com.gateway.connector.proto.Proto;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Accepts connections, hands their requests to the proxy and sends its replies back.
 */
public class TcpServer {
	private final Logger logger = LoggerFactory.getLogger(getClass());
	private final AtomicLong ids = new AtomicLong();
	private final ConcurrentHashMap<String, Connection> connections = new ConcurrentHashMap<String, Connection>();
	private ServerSocket serverSocket;
	private AbstractApiProxy proxy;
	private boolean gzip;

	private static class Connection {
		final String id;
		final Socket socket;
		final DataOutputStream out;
		final Set<String> topics = ConcurrentHashMap.newKeySet();

		Connection(String id, Socket socket) throws IOException {
			this.id = id;
			this.socket = socket;
			this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		}
	}

	/**
	 * With gzip, the bodies this side sends go compressed.
	 */
	public void setGzip(boolean gzip) {
		this.gzip = gzip;
	}

	/**
	 * Listens on host:port, or on every address when host is blank.
	 */
	public void start(AbstractApiProxy proxy, String host, int port) throws IOException {
		this.proxy = proxy;
		serverSocket = new ServerSocket();
		serverSocket.bind(StringUtils.isBlank(host) ? new InetSocketAddress(port) : new InetSocketAddress(host, port));
		proxy.server = this;
		daemon("TcpServer-" + port, this::accept);
	}

	private static void daemon(String name, Runnable runnable) {
		Thread thread = new Thread(runnable, name);
		thread.setDaemon(true);
		thread.start();
	}

	private void accept() {
		try {
			while (true) {
				Socket socket = serverSocket.accept();
				Connection conn = new Connection("conn" + ids.incrementAndGet(), socket);
				connections.put(conn.id, conn);
				daemon(conn.id, () -> read(conn));
			}
		} catch (IOException e) {
			logger.info("TcpServer stopped accepting: {}", e.getMessage());
		}
	}

	private void read(Connection conn) {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(conn.socket.getInputStream()));
			while (true) {
				Proto proto = Proto.read(in);
				if (proto.getOperation() == Proto.SUBSCRIBE) {
					conn.topics.add(proto.getTopic());
				} else if (proto.getOperation() == Proto.REQUEST) {
					String sid = proto.getSessionId();
					proto.setSessionId(StringUtils.isEmpty(sid) ? conn.id : conn.id + "=NOP=" + sid);
					proxy.executorService.execute(() -> reply(conn, proto));
				}
			}
		} catch (IOException e) {
			logger.debug("{} closed: {}", conn.id, e.getMessage());
		} finally {
			connections.remove(conn.id);
			close(conn.socket);
		}
	}

	private void reply(Connection from, Proto proto) {
		try {
			MessageWrapper wrapper = proxy.OnRequestReply(new SystemMessage(from.socket.getRemoteSocketAddress() + ""), proto,
					proto.getServerName(), proto.getTopic(), proto.getContent());
			Connection to = connections.get(wrapper.sessionId.split("=NOP=")[0]);
			if (to != null) {
				wrapper.proto.setOperation(Proto.REPLY);
				wrapper.proto.write(to.out, gzip);
			}
		} catch (Exception e) {
			logger.error("reply " + proto.getTopic(), e);
		}
	}

	List<String> publish(String topic, String content) {
		List<String> sent = new ArrayList<String>();
		Proto proto = new Proto();
		proto.setOperation(Proto.PUBLISH);
		proto.setTopic(topic);
		proto.setContent(content);
		for (Connection conn : connections.values()) {
			if (conn.topics.contains(topic)) {
				try {
					proto.write(conn.out, gzip);
					sent.add(conn.id);
				} catch (IOException e) {
					logger.warn("publish to {}: {}", conn.id, e.getMessage());
				}
			}
		}
		return sent;
	}

	private static void close(Socket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	/**
	 * Stops listening and closes every connection.
	 */
	public void stop() {
		try {
			serverSocket.close();
		} catch (IOException e) {
			// already closed
		}
		for (Connection conn : connections.values()) {
			close(conn.socket);
		}
	}
}
