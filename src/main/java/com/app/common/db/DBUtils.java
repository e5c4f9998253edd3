/*
 * Reads numbered database pool blocks from one properties file into a list of DBPoolParam. The
 * private get helper appends the block number to each key name, and every default it uses is the
 * matching field of a fresh DBPoolParam.
 */
package com.app.common.db;

import com.app.common.config.PropertiesHelper;
import com.app.common.db.DBPoolParam.KEY;

import java.util.ArrayList;
import java.util.List;

public class DBUtils {

	/**
	 * Reads DBCount=N, then for i = 1..N each KEY name with i appended (DBSourceName1, DBUrl1,
	 * ...); a missing key keeps the field's default. isDefault marks the source named by
	 * DefSourceName.
	 */
	public static List<DBPoolParam> readConfig(String path) throws Exception {
		PropertiesHelper props = new PropertiesHelper(path);
		// When DBCount is missing it reads as 0, the loop never runs and an empty list is
		// returned.
		int count = Integer.parseInt(props.getProperty(KEY.DBCount.name(), "0"));
		String defName = props.getProperty(KEY.DefSourceName.name(), "");
		List<DBPoolParam> list = new ArrayList<DBPoolParam>();
		// Numbering starts at 1, so keys that end in 0 are never read.
		for (int i = 1; i <= count; i++) {
			DBPoolParam param = new DBPoolParam();
			param.SourceName = get(props, KEY.DBSourceName, i, param.SourceName);
			param.Driver = get(props, KEY.DBDriver, i, param.Driver);
			param.Url = get(props, KEY.DBUrl, i, param.Url);
			param.Username = get(props, KEY.DBUsername, i, param.Username);
			param.Passwd = get(props, KEY.DBPasswd, i, param.Passwd);
			param.CheckSql = get(props, KEY.DBCheckSql, i, param.CheckSql);
			// Numeric and boolean defaults round-trip through text, so a missing key leaves the
			// field as it was.
			param.IsEncrypt = Boolean.parseBoolean(get(props, KEY.DBIsEncrypt, i, param.IsEncrypt + ""));
			param.MaxCount = Integer.parseInt(get(props, KEY.DBMaxCount, i, param.MaxCount + ""));
			param.MinCount = Integer.parseInt(get(props, KEY.DBMinCount, i, param.MinCount + ""));
			param.DBConnOutTime = Integer.parseInt(get(props, KEY.DBConnOutTime, i, param.DBConnOutTime + ""));
			param.DBConnCheckNumber = Integer.parseInt(get(props, KEY.DBConnCheckNumber, i, param.DBConnCheckNumber + ""));
			param.DBStrategy = Boolean.parseBoolean(get(props, KEY.DBStrategy, i, param.DBStrategy + ""));
			// With DefSourceName=main and DBSourceName2=main, only block 2 is marked default;
			// several blocks with that name would all be marked.
			param.isDefault = param.SourceName.equals(defName);
			list.add(param);
		}
		return list;
	}

	private static String get(PropertiesHelper props, KEY key, int index, String defaultValue) {
		// The key DBUrl with index 3 is read as "DBUrl3".
		return props.getProperty(key.name() + index, defaultValue);
	}
}
