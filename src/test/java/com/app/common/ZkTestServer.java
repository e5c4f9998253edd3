package com.app.common;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;

/**
 * An in-process ZooKeeper server on a free local port; the tests of one JVM share one.
 */
public class ZkTestServer {
	private static ZkTestServer shared;
	private final ZooKeeperServer server;
	private final ServerCnxnFactory factory;
	public final String hosts;

	public ZkTestServer() throws Exception {
		File dir = Files.createTempDirectory("zk").toFile();
		server = new ZooKeeperServer(dir, dir, 2000);
		factory = ServerCnxnFactory.createFactory(new InetSocketAddress("127.0.0.1", 0), 100);
		factory.startup(server);
		hosts = "127.0.0.1:" + factory.getLocalPort();
	}

	public static synchronized String shared() throws Exception {
		if (shared == null) {
			shared = new ZkTestServer();
		}
		return shared.hosts;
	}

	public void stop() {
		factory.shutdown();
		server.shutdown();
	}

	/**
	 * Waits up to ten seconds for the condition; false when it never held.
	 */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		return condition.getAsBoolean();
	}
}
