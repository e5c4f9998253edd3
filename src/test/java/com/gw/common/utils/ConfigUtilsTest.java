/*
 * Checks that ConfigUtils.getServerInfo builds a ServerInfo from the SERVER.<name>.* keys of
 * atsroot.properties, in the directory named by the ATSROOT system property.
 */
package com.gw.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.common.cluster.ServerInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

public class ConfigUtilsTest {

	@After
	public void clearAtsroot() {
		System.clearProperty("ATSROOT");
	}

	@Test
	public void readsTheServerFromTheAtsrootConfig() throws Exception {
		File dir = Files.createTempDirectory("atsroot").toFile();
		Files.write(new File(dir, "atsroot.properties").toPath(), Arrays.asList(
				"SERVER.order.ServiceName=order",
				"SERVER.order.Host=localhost",
				"SERVER.order.Port=9001",
				"SERVER.order.RegType=1",
				"SERVER.order.RegisterEnable=true",
				"SERVER.order.Registers=zk1:2181,zk2:2182"));
		System.setProperty("ATSROOT", dir.getPath());

		// RegType comes back as getType, and Registers lands in atts under
		// "Cluster.Zookeeper.Hosts".
		ServerInfo si = ConfigUtils.getServerInfo("SERVER.order");
		assertEquals("ServerInfo [name=order, seqName=, host=localhost, port=9001, stat=0]", si.toString());
		assertEquals(1, si.getType());
		assertTrue(si.isRegisterEnable());
		assertEquals("zk1:2181,zk2:2182", si.atts.get("Cluster.Zookeeper.Hosts"));

		// For a key with no entries, the name is what follows "SERVER.", the type is 2,
		// registration is on and atts stays empty.
		ServerInfo absent = ConfigUtils.getServerInfo("SERVER.absent");
		assertEquals("absent", absent.getName());
		assertEquals(2, absent.getType());
		assertTrue(absent.isRegisterEnable());
		assertTrue(absent.atts.isEmpty());
	}
}
