/*
 * Contract for a set of named database sources: pooled connections with default-source overloads,
 * unpooled long connections, release, shutdown of all pools, and access to a source's Druid data
 * source.
 */
package com.app.common.db;

import com.alibaba.druid.pool.DruidDataSource;

import java.sql.Connection;
import java.sql.SQLException;

public interface IDBPool {

	public abstract Connection getConnection() throws SQLException;

	public abstract Connection getConnection(String sourceName) throws SQLException;

	/**
	 * 释放数据库连接
	 * @param conn
	 * @throws SQLException
	 */
	@Deprecated public abstract void freeConnection(Connection conn) throws SQLException;

	/**
	 * 释放数据库连接
	 * @param sourceName
	 * @param conn
	 * @throws SQLException
	 */
	@Deprecated public abstract void freeConnection(String sourceName, Connection conn) throws SQLException;

	public abstract void closeAll();
	
	/**
	 * Long connections bypass the pool.
	 */
	public abstract Connection getLongConnection(String sourceName) throws SQLException;
	public abstract Connection getLongConnection() throws SQLException;
	
	public abstract DruidDataSource getDruidDataSource(String sourceName);
}
