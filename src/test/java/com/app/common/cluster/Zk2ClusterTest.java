package com.app.common.cluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.common.ZkTestServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class Zk2ClusterTest {

	@Test
	public void registersAndFindsServers() throws Exception {
		final List<List<ServerInfo>> heard = new CopyOnWriteArrayList<List<ServerInfo>>();
		Zk2Cluster client = new Zk2Cluster();
		client.startClient(ZkClusterTest.serverInfo("second", 1, 0), heard::add);
		new Zk2Cluster().startServer(ZkClusterTest.serverInfo("second", 1, 7201));

		assertTrue(ZkTestServer.waitFor(() -> heard.size() > 0 && heard.get(heard.size() - 1).size() == 1));
		assertEquals("[7201]", ZkClusterTest.ports(client.getServerInfo(ZkClusterTest.serverInfo("second", 1, 0))).toString());
	}
}
