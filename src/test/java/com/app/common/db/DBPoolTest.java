/*
 * Tests DBUtils.readConfig and DBPool against two in-memory H2 databases, "main" and "other",
 * described by a properties file that is written once before any test runs. readConfig has to
 * return the sources in the order of their numbered keys, fill in defaults for keys left out and
 * mark the source named by DefSourceName. The pool has to hand out pooled and long connections by
 * source name, and use the default source when no name is given.
 */
package com.app.common.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class DBPoolTest {
	private static String configPath;

	@BeforeClass
	public static void writeConfig() throws Exception {
		File file = File.createTempFile("dbpool", ".properties");
		// DB_CLOSE_DELAY=-1 makes H2 keep each in-memory database after its last connection
		// closes, so later connections see the same database. Source 2 leaves out DBCheckSql and
		// DBMinCount, so the test can see which defaults readConfig fills in.
		Files.write(file.toPath(), Arrays.asList(
				"DBCount=2",
				"DefSourceName=main",
				"DBSourceName1=main",
				"DBDriver1=org.h2.Driver",
				"DBUrl1=jdbc:h2:mem:main;DB_CLOSE_DELAY=-1",
				"DBUsername1=sa",
				"DBCheckSql1=SELECT 1",
				"DBMinCount1=2",
				"DBSourceName2=other",
				"DBDriver2=org.h2.Driver",
				"DBUrl2=jdbc:h2:mem:other;DB_CLOSE_DELAY=-1",
				"DBUsername2=sa"));
		configPath = file.getPath();
	}

	/**
	 * H2 reports the catalog name in upper case, so a connection to "jdbc:h2:mem:main" reads back
	 * "MAIN".
	 */
	private static String databaseOf(Connection conn) throws SQLException {
		try (ResultSet rs = conn.createStatement().executeQuery("SELECT DATABASE()")) {
			rs.next();
			return rs.getString(1);
		}
	}

	@Test
	public void readConfigKeepsDefaultsAndMarksTheDefaultSource() throws Exception {
		List<DBPoolParam> params = DBUtils.readConfig(configPath);
		assertEquals(2, params.size());
		assertEquals("other", params.get(1).SourceName);
		assertEquals(2, params.get(0).MinCount);
		// Without DBMinCount the source gets 3, and without DBCheckSql it gets an empty string.
		assertEquals(3, params.get(1).MinCount);
		assertEquals("", params.get(1).CheckSql);
		assertTrue(params.get(0).isDefault);
		assertFalse(params.get(1).isDefault);
	}

	@Test
	public void poolsEachSourceAndOpensLongConnections() throws Exception {
		try {
			// A default source name that is not in the config must throw an exception whose
			// message names it.
			DBPool.instance("absent", configPath);
			fail("no such default source");
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("absent"));
		}
		DBPool pool = DBPool.instance("main", configPath);
		try (Connection conn = pool.getConnection()) {
			assertEquals("MAIN", databaseOf(conn));
		}
		Connection other = pool.getConnection("other");
		assertEquals("OTHER", databaseOf(other));
		// freeConnection with a source name closes the connection, as the next assertion checks.
		pool.freeConnection("other", other);
		assertTrue(other.isClosed());
		assertNotNull(pool.getDruidDataSource("other"));
		try (Connection conn = pool.getLongConnection("other")) {
			assertEquals("OTHER", databaseOf(conn));
		}
		// Without a name, getLongConnection uses the default source "main".
		try (Connection conn = pool.getLongConnection()) {
			assertEquals("MAIN", databaseOf(conn));
		}
		try {
			pool.getLongConnection("absent");
			fail("unknown source");
		} catch (SQLException e) {
			assertTrue(e.getMessage().contains("absent"));
		}
		// After closeAll, the Druid data source of "main" reports itself closed.
		pool.closeAll();
		assertTrue(pool.getDruidDataSource("main").isClosed());
	}
}
