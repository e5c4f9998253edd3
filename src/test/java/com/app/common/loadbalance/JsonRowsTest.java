/*
 * Checks that JsonUtils.Deserialize maps snake_case keys such as server_name onto the fields of
 * TLoadbalanceRouter, and that TCluster both reads and writes JSON under its field names. toString
 * shows what was read.
 */
package com.app.common.loadbalance;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.app.common.cluster.TCluster;
import com.app.common.utils.JsonUtils;

import org.junit.Test;

public class JsonRowsTest {

	@Test
	public void rowsMapToJsonByTheirFieldNames() {
		TLoadbalanceRouter router = JsonUtils.Deserialize("{\"id\":\"7\",\"server_name\":\"SERVER.a\",\"server_name_dest\":\"SERVER.b\","
				+ "\"request_args_key\":\"qty\",\"subscribe_args_key\":\"code\",\"args_type\":\"numberLimit\","
				+ "\"args_value\":\"[1, 9]\",\"create_time\":\"2026-01-01\"}", TLoadbalanceRouter.class);
		assertEquals("TLoadbalanceRouter [id=7, servername=SERVER.a, servernamedest=SERVER.b, requestargskey=qty, "
				+ "subscribeargskey=code, argstype=numberLimit, argsvalue=[1, 9], createtime=2026-01-01, updatetime=null]", router.toString());

		TCluster cluster = JsonUtils.Deserialize("{\"servername\":\"order\",\"type\":\"2\",\"ip\":\"h1\",\"port\":8080,\"stat\":\"1\"}", TCluster.class);
		assertEquals("TCluster [servername=order, type=2, ip=h1, port=8080, stat=1, updatetime=null]", cluster.toString());
		// Here fastjson writes the keys in alphabetical order and leaves out the null updatetime.
		// It writes port as the string "8080", although the input gave it as a number.
		assertEquals("{\"ip\":\"h1\",\"port\":\"8080\",\"servername\":\"order\",\"stat\":\"1\",\"type\":\"2\"}",
				JSON.toJSONString(cluster));
	}
}
