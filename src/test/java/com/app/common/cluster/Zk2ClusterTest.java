/*
 * Runs Zk2Cluster against the shared in-process ZooKeeper. A client watching service "second" must
 * hear exactly one server after that server registers, and getServerInfo must find its port. After
 * an admin deletes the server's node under /MDTService/second, the lookup must return that port
 * again.
 */
package com.app.common.cluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.common.ZkTestServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.I0Itec.zkclient.ZkClient;
import org.junit.Test;

public class Zk2ClusterTest {

	@Test
	public void registersAndFindsServers() throws Exception {
		final List<List<ServerInfo>> heard = new CopyOnWriteArrayList<List<ServerInfo>>();
		Zk2Cluster client = new Zk2Cluster();
		// The client starts watching before the server registers, so the server shows up as a
		// change notification.
		client.startClient(ZkClusterTest.serverInfo("second", 1, 0), heard::add);
		ServerInfo server = ZkClusterTest.serverInfo("second", 1, 7201);
		new Zk2Cluster().startServer(server);

		// The test checks the latest notification, because earlier ones may list no servers yet.
		assertTrue(ZkTestServer.waitFor(() -> heard.size() > 0 && heard.get(heard.size() - 1).size() == 1));
		final ServerInfo query = ZkClusterTest.serverInfo("second", 1, 0);
		assertEquals("[7201]", ZkClusterTest.ports(client.getServerInfo(query)).toString());

		// Its own node deleted, the server registers again.
		ZkClient admin = new ZkClient(ZkTestServer.shared());
		admin.delete("/MDTService/second/" + server.getSeqName());
		admin.close();
		assertTrue(ZkTestServer.waitFor(() -> "[7201]".equals(ZkClusterTest.ports(client.getServerInfo(query)).toString())));
	}
}
