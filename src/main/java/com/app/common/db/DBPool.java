/*
 * Manages Druid connection pools for named database sources read from a config file. init loads
 * the source settings through DBUtils.readConfig and turns each into a Druid property set kept in
 * _DBParamTable. It creates a pool only for the default source; the other sources get their pool
 * on first getConnection, and every pool lives in _DBConnPool under its source name.
 * getLongConnection is a separate path that opens unpooled DriverManager connections from the raw
 * settings that cloneDBPoolParam split out. instance() keeps one shared DBPool.
 */
package com.app.common.db;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.pool.DruidDataSourceFactory;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class DBPool implements IDBPool {

	/**
	 * Stays null after a failed instance() call, so the next call tries again.
	 */
	private static DBPool _oInstance = null; 
	
	/**
	 * Only the first successful call's names take effect; later calls return the existing instance
	 * whatever they pass.
	 */
	public static synchronized DBPool instance(String dbSourceName,String configName) throws Exception {
		if (_oInstance == null) {
			_oInstance = new DBPool(dbSourceName,configName);
			// _DefDBSource is set only when a pool is registered under the default name, so null
			// means the config lacked that name or pool creation failed.
			if (_oInstance._DefDBSource == null) 
			{
				_oInstance = null;
				throw new Exception( String.format("Can't find DBSource{%s} from DBPool.", dbSourceName) );
			}
		}

		return _oInstance;
	}
	
	/**
	 * Leaves _DBPoolParam null, so init must run before getLongConnection, which dereferences it.
	 */
	public DBPool() 
	{
	}
	
	public DBPool(String dbSourceName, String configPath) throws Exception 
	{
		init(dbSourceName, configPath);
	}

	/**
     * 默认源名称
     */
	private String _DefName = "ATS_ORACLE";
	/**
     * 配置文件路径
     */
	private String _configPath = null;
	
	/**
     * 默认数据源
     */
	private DruidDataSource _DefDBSource;
	/**
     * 数据源静态配置文件
     */
	private Hashtable<String, Properties> _DBParamTable = new Hashtable<String, Properties>();
	/**
     * 加载的数据库连接池
     */
	private final Hashtable<String, DruidDataSource> _DBConnPool = new Hashtable<String, DruidDataSource>();
	
	/**
     * 默认数据库配置文件
     */
	private DBPoolParam _DBPoolParam = null;
	/**
	 * Copies of the non-default sources' settings, keyed by SourceName; only getLongConn0 reads
	 * them.
	 */
	private final HashMap<String, DBPoolParam> dbPoolParam = new HashMap<String, DBPoolParam>();
	
	/**
     * 初始化
     * @param dbSourceName 默认数据库名称
     * @param configPath   数据库配置文件
     * @throws Exception 
     */
	public void init(String dbSourceName, String configPath) throws Exception 
	{
		_DefName = dbSourceName;
		_configPath = configPath;
		List<DBPoolParam> list = null;
		try {
			list = DBUtils.readConfig(_configPath);
			if (list == null || list.size() == 0) throw new Exception("Not find any config about DBParams..." );
			
			// If the default name is absent from the list, _DBPoolParam stays null.
			cloneDBPoolParam(list);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		// Only the default source gets a pool at startup; every other source gets its pool on its
		// first getConnection.
		initDBPool(list, new String[] { dbSourceName});
	}

	/**
	 * Properties are stored for every source, not only those started here, which is what lets
	 * getConnection create the other pools later.
	 */
	private void initDBPool(List<DBPoolParam> params, String[] sourceNames) {
		List<String> tempSourceNames = new ArrayList<String>();
		if (sourceNames != null) {
			tempSourceNames = Arrays.asList(sourceNames);
		}
		
		for (DBPoolParam po : params) {
			Properties ps = new Properties();
			ps.put("driverClassName", po.Driver);
			ps.put("url", po.Url);
			ps.put("username",po.Username);
			ps.put("password", po.Passwd);
			
			ps.put("maxActive", Integer.toString(po.MaxCount));
			ps.put("minIdle",   Integer.toString(po.MinCount));
			// Integer division: MinCount 3 gives initialSize 1, and MinCount 1 gives 0.
			ps.put("initialSize", Integer.toString(po.MinCount/2));
			// The validation query and testOnBorrow are set only when CheckSql is non-empty.
			if(po.CheckSql != null && !"".equalsIgnoreCase(po.CheckSql))
			{
				ps.put("validationQuery", po.CheckSql);
				ps.put("testOnBorrow", "true");
			}
			
			ps.put("filters", "stat,wall");
			ps.put("removeAbandoned", "true");
			// DBConnOutTime is in milliseconds and Druid expects seconds: the default of 10000
			// gives 10.
			ps.put("removeAbandonedTimeout", Integer.toString(po.DBConnOutTime/1000));
			ps.put("logAbandoned", "true");
			
			ps.put("maxWait", "60000");
			// DBConnCheckNumber is in seconds: the default of 60 gives 60000 ms, both as the
			// eviction interval and as the minimum idle time.
			ps.put("timeBetweenEvictionRunsMillis", Integer.toString(po.DBConnCheckNumber * 1000));
			ps.put("minEvictableIdleTimeMillis", Integer.toString(po.DBConnCheckNumber * 1000));
			ps.put("numTestsPerEvictionRun", "10");
			_DBParamTable.put(po.SourceName, ps);
			
			// This match is case-sensitive, unlike the default-name check in initOneDataSource.
			if (tempSourceNames.indexOf(po.SourceName) >= 0) {
				initOneDataSource(ps, po.SourceName, true);
			}
		}
	}

	/**
	 * Registers the pool under dbSourceName and makes it the default when the name matches
	 * _DefName, ignoring case. With isGetConn, one connection is opened and closed at once; a
	 * failure there does not stop registration. If creating the pool fails, its cause is printed,
	 * nothing is registered, and callers see a missing source.
	 */
	private void initOneDataSource(Properties ps, String dbSourceName, boolean isGetConn) {
		if (ps == null) return;
		DruidDataSource basicDS;
		try {
			basicDS = (DruidDataSource)DruidDataSourceFactory.createDataSource(ps);
			if(isGetConn){
				try{
					Connection conn = basicDS.getConnection();
					conn.close();		
				}catch(Exception ee){
				}
			}
			_DBConnPool.put(dbSourceName, basicDS);
			if (_DefName.equalsIgnoreCase(dbSourceName)){
				_DefDBSource = basicDS;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String get_configPath() {
		return _configPath;
	}
	/**
	 * Only stores the path; nothing is reloaded until init runs again.
	 */
	public void set_configPath(String _configPath) {
		this._configPath = _configPath;
	}

	@Override
	public Connection getConnection() throws SQLException {
		return getConnection(_DefName);
	}

	@Override
	public Connection getConnection(String sourceName) throws SQLException {
		Connection con = null;
		// Lazy creation: the first request for a configured source builds its pool without a test
		// connection.
		if (!_DBConnPool.containsKey(sourceName))
		{
			if (_DBParamTable.containsKey(sourceName)) 
			{
				Properties ps = _DBParamTable.get(sourceName);
				initOneDataSource(ps, sourceName, false);
			}
		}

		// Returns null for an unknown source or one whose pool could not be created; errors from
		// Druid itself propagate as SQLException.
		if (_DBConnPool.containsKey(sourceName)) 
		{
			con = _DBConnPool.get(sourceName).getConnection();
		}

		return con;
	}
	
	@Override
	public DruidDataSource getDruidDataSource(String sourceName)
	{
		// Unlike getConnection, this never creates a pool, so a source not yet used yields null.
		DruidDataSource basicDS = null;
		if (_DBConnPool.containsKey(sourceName)) 
		{
			basicDS = _DBConnPool.get(sourceName);
		}

		return basicDS;
	}

	@Override
	public void freeConnection(Connection conn) throws SQLException {
		freeConnection(_DefName , conn);
	}

	@Override
	public void freeConnection(String sourceName, Connection conn) throws SQLException {
		// sourceName is ignored; closing a pooled connection returns it to its pool.
		if (conn != null)
		{
			try {
				conn.close();
			} catch (Exception e) {
			}
			conn = null;
		}
	}

	@Override
	public void closeAll() {
		// Each close is guarded so one failure does not stop the rest; entries stay in the map.
		for (Map.Entry<String, DruidDataSource> kv : _DBConnPool.entrySet()) {
			if (kv.getValue() != null) {
				try {
					kv.getValue().close();
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
     * 长连接独立出来做
     * @param list
     * @throws Exception
     */
	private void cloneDBPoolParam(List<DBPoolParam> list) throws Exception {
		for(DBPoolParam param : list)
		{
			// The default entry is kept as the original object and never enters dbPoolParam; the
			// match ignores case.
			if(_DefName.equalsIgnoreCase(param.SourceName))				
				_DBPoolParam = param;
			else
			{
				DBPoolParam dbParams = cloneDBPoolParam(param);
				dbPoolParam.put(dbParams.SourceName, dbParams);
				
			}
		}
	}

	/**
	 * isDefault is not copied, so every copy keeps false.
	 */
	private DBPoolParam cloneDBPoolParam(DBPoolParam poolParam)  throws SecurityException {
		DBPoolParam dbParams = new DBPoolParam();
		dbParams.SourceName = poolParam.SourceName;
		dbParams.Driver = poolParam.Driver;
		dbParams.Url = poolParam.Url;
		dbParams.Username = poolParam.Username;
		dbParams.Passwd = poolParam.Passwd;
		dbParams.MaxCount = poolParam.MaxCount;
		dbParams.MinCount = poolParam.MinCount;
		dbParams.CheckSql = poolParam.CheckSql;
		dbParams.IsEncrypt = poolParam.IsEncrypt;
		dbParams.DBConnOutTime = poolParam.DBConnOutTime;
		dbParams.DBConnCheckNumber = poolParam.DBConnCheckNumber;
		dbParams.DBStrategy = poolParam.DBStrategy;
		return dbParams;
	}
	
	/**
     * 通过默认配置获取数据库连接
     * @return
     * @throws SQLException
     */
	@Override
	public Connection getLongConnection() throws SQLException {
		return getLongConn0(_DBPoolParam.SourceName);
	}
	
	/**
     * 根据配置获取数据库连接
     * @param sourceName
     * @return
     * @throws SQLException
     */
	@Override
	public Connection getLongConnection(String sourceName) throws SQLException {
		return getLongConn0(sourceName);
	}
	
	private Connection getLongConn0(String sourceName) throws SQLException {
		DBPoolParam dbParams = _DBPoolParam;
		String name = dbParams.SourceName;
		// Case-sensitive here: the default is reached only with its exact configured spelling, and
		// any other spelling looks in dbPoolParam and throws.
		if(!name.equals(sourceName))
		{
			dbParams = dbPoolParam.get(sourceName);
			if(dbParams == null)
				throw new SQLException("Can't get long connection - unknown db source name " + sourceName);
		}
		
		// Not taken from a pool and not counted in maxActive; the caller owns the connection and
		// must close it.
		return DriverManager.getConnection(dbParams.Url, dbParams.Username, dbParams.Passwd);
	}
}
