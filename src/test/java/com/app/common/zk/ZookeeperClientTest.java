/*
 * Exercises ZookeeperClient against a running test ZooKeeper server: creating, reading and writing
 * nodes, child and data listeners, writeData2 building the missing part of a path, and the event
 * listener hearing when the server goes away. zkclient calls listeners on its own event thread, so
 * the tests collect what they hear in a CopyOnWriteArrayList and poll it with
 * ZkTestServer.waitFor.
 */
package com.app.common.zk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.app.common.ZkTestServer;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.I0Itec.zkclient.IZkDataListener;
import org.apache.zookeeper.CreateMode;
import org.junit.Test;

public class ZookeeperClientTest {

	@Test
	public void readsWritesAndHearsNodes() throws Exception {
		ZookeeperClient zk = new ZookeeperClient(ZkTestServer.shared());
		final List<String> heard = new CopyOnWriteArrayList<String>();
		zk.create("/zkc", "root", CreateMode.PERSISTENT);
		// The child listener is subscribed before /zkc/a exists, so creating that node is heard as
		// "children:[a]".
		zk.subscribeChildChanges("/zkc", (path, children) -> heard.add("children:" + children));
		zk.create("/zkc/a", "1", CreateMode.PERSISTENT);
		zk.subscribeDataChanges("/zkc/a", new IZkDataListener() {
			public void handleDataChange(String path, Object data) {
				heard.add("data:" + data);
			}

			public void handleDataDeleted(String path) {
			}
		});
		zk.writeData("/zkc/a", "2");

		assertTrue(zk.exists("/zkc/a"));
		assertEquals("2", zk.readData("/zkc/a"));
		assertEquals(Collections.singletonList("a"), zk.getChildren("/zkc"));
		assertTrue(ZkTestServer.waitFor(() -> heard.contains("children:[a]") && heard.contains("data:2")));
		zk.close();
	}

	@Test
	public void writeData2CreatesMissingParentsAndKeepsTheirData() throws Exception {
		ZookeeperClient zk = new ZookeeperClient(ZkTestServer.shared());
		zk.writeData2("/w2/kept", "parent");
		zk.writeData2("/w2/kept/x/leaf", "v1");
		zk.writeData2("/w2/kept/x/leaf", "");

		assertEquals("parent", zk.readData("/w2/kept"));
		assertEquals("", zk.readData("/w2/kept/x"));
		assertEquals("v1", zk.readData("/w2/kept/x/leaf"));
		assertFalse(zk.exists("/w2/missing"));
		// Reading a node that does not exist gives "" rather than an exception.
		assertEquals("", zk.readData("/w2/missing"));
		zk.close();
	}

	@Test
	public void tellsTheListenerWhenTheConnectionGoes() throws Exception {
		// This test starts its own server instead of using the shared one, because it stops the
		// server and the other tests still need theirs.
		ZkTestServer server = new ZkTestServer();
		ZookeeperClient zk = new ZookeeperClient(server.hosts);
		final List<Integer> events = new CopyOnWriteArrayList<Integer>();
		zk.setEventlistener(events::add);
		server.stop();

		assertTrue(ZkTestServer.waitFor(() -> events.contains(IEventListener.CONNECTION_CLOSED)));
		zk.close();
	}
}
