/*
 * Runs the gateway end to end in one JVM. Before the tests, start builds a Spring context from
 * com.gw.common.utils and adds three topic handlers. It then starts GwServerWrapper as "calc",
 * starts the TcpServer "list" and registers it in ZooKeeper, and writes the routing rule to
 * /LoadBalanceRouter; BaseApi.init runs last. The tests drive requestSync, requestAsync and
 * subscribeWithImage against calc, plus session status and LoadBalanceManager connection
 * listeners. Replies that arrive on other threads go into CopyOnWriteArrayList and are polled with
 * ZkTestServer.waitFor.
 */
package com.gw.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.app.common.ZkTestServer;
import com.app.common.cluster.ZkCluster;
import com.app.common.exception.CodeException;
import com.app.common.loadbalance.LoadBalanceManager;
import com.gateway.connector.proto.Proto;
import com.gateway.connector.tcp.server.AbstractApiProxy;
import com.gateway.connector.tcp.server.MessageWrapper;
import com.gateway.connector.tcp.server.SystemMessage;
import com.gateway.connector.tcp.server.TcpServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Server "calc" is a GwServerWrapper in a Spring context; "list" is another service on the
 * connector that answers every request with a JSON array. A rule routes "calc" requests whose qty
 * is in [1, 100) to "list".
 */
public class GatewayTest {
	/**
	 * Set once in start and shared by every test; stop disposes the server and closes the context.
	 */
	private static AnnotationConfigApplicationContext context;
	private static GwServerWrapper server;
	private static BaseApi api;

	/**
	 * Binding port 0 lets the system pick a free port, and closing the socket frees it for the
	 * server that binds it next.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * Builds the six keys for one server. key.substring(7) drops "SERVER.", so "SERVER.calc" gets
	 * ServiceName "calc", and Registers points at the shared ZooKeeper server.
	 */
	private static String server(String key, int port, int type) throws Exception {
		return key + ".ServiceName=" + key.substring(7) + "\n" + key + ".Host=127.0.0.1\n" + key + ".Port=" + port + "\n"
				+ key + ".RegType=" + type + "\n" + key + ".RegisterEnable=true\n" + key + ".Registers=" + ZkTestServer.shared() + "\n";
	}

	@BeforeClass
	public static void start() throws Exception {
		File dir = Files.createTempDirectory("atsroot").toFile();
		int listPort = freePort();
		Files.write(new File(dir, "atsroot.properties").toPath(),
				(server("SERVER.calc", freePort(), 2) + server("SERVER.list", listPort, 1)).getBytes("UTF-8"));
		System.setProperty("ATSROOT", dir.getPath());
		System.setProperty("serverKey", "SERVER.calc");

		context = new AnnotationConfigApplicationContext("com.gw.common.utils");
		// "quote" echoes the signal ID and the content. Its snapshot puts the topic under "image",
		// which is what a request with empty content and the subscribeWithImage test get back.
		context.getBean(YmTopicHandlerMapping.class).put("quote", new ContentHandler() {
			public Map<String, Object> handle(String topic, Message msg, String content, Map<String, Object> map, boolean flag) {
				map.put("sid", msg.getSignalID());
				map.put("content", content);
				return map;
			}

			public Map<String, Object> snapshot(String topic, Message msg, Map<String, Object> map, boolean flag) {
				map.put("image", topic);
				return map;
			}
		});
		// The raw reply of "limited" is its data, "=NOP=" and then the no-permit topics, which
		// gives {"a":1}=NOP=["secret"].
		context.getBean(YmTopicHandlerMapping.class).put("limited", new ContentHandler() {
			public Map<String, Object> handle(String topic, Message msg, String content, Map<String, Object> map, boolean flag) {
				CedaResultMap result = new CedaResultMap();
				result.data.put("a", 1);
				result.noPermitTopics.add("secret");
				return result;
			}

			public Map<String, Object> snapshot(String topic, Message msg, Map<String, Object> map, boolean flag) {
				return map;
			}
		});
		// Only the data of a CedaResultObject is returned, so the raw reply is "[1,2]".
		context.getBean(YmTopicHandlerMapping.class).put("object", new ContentHandler() {
			public Map<String, Object> handle(String topic, Message msg, String content, Map<String, Object> map, boolean flag) {
				CedaResultObject result = new CedaResultObject();
				result.data = Arrays.asList(1, 2);
				return result;
			}

			public Map<String, Object> snapshot(String topic, Message msg, Map<String, Object> map, boolean flag) {
				return map;
			}
		});
		server = context.getBean(GwServerWrapper.class);
		server.start();

		// list ignores the topic and answers every request with two rows. It replies to the
		// proto's sessionId, whose leading connection id tells TcpServer where to send the reply.
		AbstractApiProxy list = new AbstractApiProxy() {
			public MessageWrapper OnRequestReply(SystemMessage sMsg, Proto proto, String serverName, String topic, String content) {
				proto.setContent("[{\"n\":1},{\"n\":2}]");
				return new MessageWrapper(MessageWrapper.MessageProtocol.REPLY, proto.getSessionId(), proto);
			}
		};
		new TcpServer().start(list, "127.0.0.1", listPort);
		new ZkCluster().startServer(ConfigUtils.getServerInfo("SERVER.list"));

		// The rule sends calc requests whose qty is within [1, 100) to list, using numberLimit as
		// ValidatorFactoryTest checks it.
		ZkCluster.zk.writeData2("/LoadBalanceRouter", "[{\"server_name\":\"SERVER.calc\",\"server_name_dest\":\"SERVER.list\","
				+ "\"request_args_key\":\"qty\",\"args_type\":\"numberLimit\",\"args_value\":\"[1, 100)\"}]");
		api = context.getBean(BaseApi.class);
		api.init("SERVER.calc");
	}

	@AfterClass
	public static void stop() {
		server.dispose();
		context.close();
	}

	@Test
	public void requestSyncAnswersThroughTheTopicHandler() throws Exception {
		// "s1" arrives in the handler as msg.getSignalID(). The overload without it, called with
		// empty content on the next request, gets the snapshot instead.
		List<Map> reply = api.requestSync("s1", "SERVER.calc", "quote", "{\"code\":\"A\"}", Map.class, false, false, true);
		assertEquals("s1", reply.get(0).get("sid"));
		assertEquals("{\"code\":\"A\"}", reply.get(0).get("content"));

		List<Map> image = api.requestSync("SERVER.calc", "quote", "", Map.class, false, false, true);
		assertEquals("quote", image.get(0).get("image"));
	}

	@Test
	public void requestSyncGivesRawRepliesAndCodeExceptions() throws Exception {
		assertEquals("{\"a\":1}=NOP=[\"secret\"]", api.requestSync("SERVER.calc", "limited", "{}", String.class, false, false, false).get(0));
		assertEquals("[1,2]", api.requestSync("SERVER.calc", "object", "{}", String.class, false, false, false).get(0));
		// A topic with no handler gives an empty reply rather than an error.
		assertEquals("", api.requestSync("SERVER.calc", "unknown", "{}", String.class, false, false, false).get(0));
		// With the sixth argument true, quote replies still come back as maps. The "limited"
		// reply, which is not plain JSON because of "=NOP=", raises a CodeException carrying
		// Consts.NoKnowCode.
		assertEquals("{}", api.requestSync("s1", "SERVER.calc", "quote", "{}", Map.class, false, true, true).get(0).get("content"));
		assertEquals("{}", api.requestSync("SERVER.calc", "quote", "{}", Map.class, false, true, true).get(0).get("content"));
		try {
			api.requestSync("SERVER.calc", "limited", "{}", Map.class, false, true, true);
			fail("checkJsonFormat");
		} catch (CodeException e) {
			assertEquals(Consts.NoKnowCode, e.getCode());
		}
		try {
			// Asking a server that is not connected raises a CodeException whose message names it.
			api.requestSync("SERVER.absent", "quote", "{}", Map.class, false, false, true);
			fail("not connected");
		} catch (CodeException e) {
			assertTrue(e.getMessage().contains("absent"));
		}
	}

	@Test
	public void routerSendsArgumentsInRangeToAnotherService() throws Exception {
		// qty 5 is within [1, 100), and with the fifth argument true the request reaches list,
		// which returns its two rows. With qty 100, outside the half-open range, and the fifth
		// argument false, quote answers itself.
		List<Map> routed = api.requestSync("SERVER.calc", "quote", "{\"qty\":5}", Map.class, true, false, true);
		assertEquals(2, routed.size());
		assertEquals(2, routed.get(1).get("n"));
		List<Map> fallback = api.requestSync("SERVER.calc", "quote", "{\"qty\":100}", Map.class, false, false, true);
		assertEquals("{\"qty\":100}", fallback.get(0).get("content"));
	}

	@Test
	public void requestAsyncDeliversTheReply() throws Exception {
		final List<Map> replies = new CopyOnWriteArrayList<Map>();
		// The callback gets the topic and the reply mapped to Map.
		api.requestAsync("SERVER.calc", "quote", "{\"code\":\"B\"}", Map.class, (topic, map) -> replies.add(map));
		assertTrue(ZkTestServer.waitFor(() -> replies.size() == 1));
		assertEquals("{\"code\":\"B\"}", replies.get(0).get("content"));
	}

	@Test
	public void subscribeWithImageDeliversTheSnapshotThenPublishedMessages() throws Exception {
		final List<String> heard = new CopyOnWriteArrayList<String>();
		// The snapshot arrives first, as one message.
		api.subscribeWithImage("SERVER.calc", "", "quote", (topic, map) -> heard.add(topic + map), Map.class);
		assertTrue(ZkTestServer.waitFor(() -> heard.size() == 1));
		assertEquals("quote{image=quote}", heard.get(0));

		// One subscribed connection receives the publish, and the two-element array is delivered
		// as two messages, so heard reaches 3 and ends with p=2.
		assertEquals(1, server.publishMessage("quote", "[{\"p\":1},{\"p\":2}]").size());
		assertTrue(ZkTestServer.waitFor(() -> heard.size() == 3));
		assertEquals("quote{p=2}", heard.get(2));
	}

	@Test
	public void sessionStatusReachesItsListeners() throws Exception {
		final List<String> heard = new CopyOnWriteArrayList<String>();
		server.addGWSessionStatus((userNames, status, isAll) -> heard.add(userNames + ":" + status + ":" + isAll));
		// A "SessionStatus" request reaches the listener added with addGWSessionStatus, and
		// userNames arrive as the JSON text ["u1"].
		api.requestSync("SERVER.calc", "SessionStatus", "{\"userNames\":[\"u1\"],\"status\":1,\"all\":true}", String.class, false, false, false);
		assertTrue(ZkTestServer.waitFor(() -> heard.size() == 1));
		assertEquals("[\"u1\"]:1:true", heard.get(0));
	}

	@Test
	public void connectionListenersAndOnlineStatusFollowTheConnections() throws Exception {
		final List<String> heard = new CopyOnWriteArrayList<String>();
		LoadBalanceManager manager = new LoadBalanceManager();
		// calc is already connected, so the listener hears "connected calc" as soon as it is
		// added, with the "SERVER." prefix gone.
		manager.addCedaClientConnectListener("SERVER.calc", new ICedaConnectionListener() {
			public void onConnected(String serverName) {
				heard.add("connected " + serverName);
			}

			public void onDisconnected(String serverName) {
				heard.add("disconnected " + serverName);
			}
		});
		assertEquals(Collections.singletonList("connected calc"), heard);
		assertTrue(manager.getOnlineStatus().isOnline("calc"));

		// dispose reports the disconnect to the listener and takes calc off the online status.
		manager.dispose();
		assertEquals(Arrays.asList("connected calc", "disconnected calc"), heard);
		assertFalse(manager.getOnlineStatus().isOnline("calc"));
	}
}
