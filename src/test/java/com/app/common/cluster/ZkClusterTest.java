/*
 * Runs ZkCluster against the shared in-process ZooKeeper for two registration types. In type 2, a
 * standby waits while another session holds the service's single node and takes over when that
 * session ends. In type 1, each server adds its own node and clients see them all. Both tests
 * delete a server's node by hand and wait for it to return; serverInfo builds the settings they
 * use, and ports turns a server list into sorted ports.
 */
package com.app.common.cluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.common.ZkTestServer;
import com.app.common.zk.ZookeeperClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.I0Itec.zkclient.ZkClient;
import org.apache.zookeeper.CreateMode;
import org.junit.Test;

public class ZkClusterTest {

	/**
	 * The tests pass port 0 where the ServerInfo only names a service to query or watch.
	 */
	static ServerInfo serverInfo(String name, int type, int port) throws Exception {
		ServerInfo si = new ServerInfo();
		si.setName(name);
		si.setType(type);
		si.setHost("127.0.0.1");
		si.setPort(port);
		si.setRegisterEnable(true);
		si.atts.put("Cluster.Zookeeper.Hosts", ZkTestServer.shared());
		return si;
	}

	static List<Integer> ports(List<ServerInfo> servers) {
		List<Integer> ports = new ArrayList<Integer>();
		for (ServerInfo si : servers) {
			ports.add(si.getPort());
		}
		// Sorting in natural order makes each comparison independent of the order the registry
		// returns.
		ports.sort(null);
		return ports;
	}

	@Test
	public void type2StandbyTakesOverWhenTheActiveServerGoes() throws Exception {
		// Another process holds the active node.
		ZookeeperClient other = new ZookeeperClient(ZkTestServer.shared());
		// "master" is ServerInfo.TYPE[2], the type that keeps one active server.
		other.writeData2("/MDTService/single", "master");
		// The node is ephemeral, so closing this session later removes it and lets the standby
		// take over.
		other.create("/MDTService/single/single", "Host:127.0.0.1,Port:7001,Stat:1", CreateMode.EPHEMERAL);

		final List<String> hooks = new CopyOnWriteArrayList<String>();
		ServerInfo standby = serverInfo("single", 2, 7002);
		// Records each start and stop call in the order they happen.
		ZkCluster cluster = new ZkCluster() {
			public void start(ServerInfo si) {
				hooks.add("start");
			}

			public void stop(ServerInfo si) {
				hooks.add("stop");
			}
		};
		cluster.startServer(standby);
		final ServerInfo query = serverInfo("single", 2, 0);
		// While the other session holds the node, the standby has not started and lookups still
		// find 7001.
		assertEquals(0, hooks.size());
		assertEquals("[7001]", ports(cluster.getServerInfo(query)).toString());

		other.close();
		assertTrue(ZkTestServer.waitFor(() -> hooks.size() == 1));
		// An active server's stat is "1".
		assertEquals("1", standby.getStat());
		assertTrue(ZkTestServer.waitFor(() -> "[7002]".equals(ports(cluster.getServerInfo(query)).toString())));

		// Its own node deleted, the active server stops, then registers again.
		ZkClient admin = new ZkClient(ZkTestServer.shared());
		admin.delete("/MDTService/single/single");
		// Three hooks are expected: start on takeover, stop when the node is deleted, and start
		// again when it registers anew.
		assertTrue(ZkTestServer.waitFor(() -> hooks.size() == 3));
		assertEquals("[start, stop, start]", hooks.toString());
		admin.close();
	}

	@Test
	public void type1ServersAreAllFoundAndHeard() throws Exception {
		ServerInfo first = serverInfo("multi", 1, 7101);
		new ZkCluster().startServer(first);
		final List<List<ServerInfo>> heard = new CopyOnWriteArrayList<List<ServerInfo>>();
		ZkCluster client = new ZkCluster();
		client.startClient(serverInfo("multi", 1, 0), heard::add);
		// This server registers after the client is watching, so a later notification must list
		// both servers.
		new ZkCluster().startServer(serverInfo("multi", 1, 7102));

		assertTrue(ZkTestServer.waitFor(() -> heard.size() > 0 && heard.get(heard.size() - 1).size() == 2));
		assertEquals("[7101, 7102]", ports(heard.get(heard.size() - 1)).toString());
		final ServerInfo query = serverInfo("multi", 1, 0);
		assertEquals("[7101, 7102]", ports(client.getServerInfo(query)).toString());

		// Its own node deleted, a server registers again.
		ZkClient admin = new ZkClient(ZkTestServer.shared());
		admin.delete("/MDTService/multi/" + first.getSeqName());
		admin.close();
		assertTrue(ZkTestServer.waitFor(() -> "[7101, 7102]".equals(ports(client.getServerInfo(query)).toString())));
	}
}
