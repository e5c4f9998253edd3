/*
 * Holds one data source's settings as filled from config; DBPool turns them into Druid pool
 * properties and also uses Url, Username and Passwd directly for unpooled connections. The
 * defaults apply to any field the config leaves unset.
 */
package com.app.common.db;

public class DBPoolParam {
	/**
	 * 数据库参数
	 * SourceName,Driver,Url,Username,Passwd,
	 * IsEncrypt,MaxCount,MinCount,
	 * DBConnOutTime,DBConnCheckNumber, DBStrategy
	 */
	public String SourceName = "";
	public String Driver = "";
	public String Url ="";
	public String Username="";
	public String Passwd="";
	public String CheckSql="";
	public boolean IsEncrypt=false;

	/**
	 * MaxCount becomes maxActive; MinCount becomes minIdle, and half of it becomes initialSize.
	 */
	public int MaxCount= 3;
	public int MinCount= 3;

	/**
	 * In milliseconds; DBPool divides by 1000 for removeAbandonedTimeout.
	 */
	public int DBConnOutTime = 10000;
	public int DBConnCheckNumber = 60;	//DB数据的有效性检测时间间隔,值越大 保活时间越长
	public boolean DBStrategy = false;

	/**
	 * Not copied by DBPool.cloneDBPoolParam.
	 */
	public boolean isDefault = false;
	
	/**
	 * 参数校验，始终返回 true
	 * @return
	 */
	public boolean checkVaild() {
		return true;
	}
	
	@Override
	public String toString() {
		String temp = "";
		temp += "********** Database *********\n";
		temp += "SourceName: " + this.SourceName + "\n";
		temp += "    Driver: " + this.Driver + "\n";
		temp += "       URL: " + this.Url + "\n";
		temp += "  UserName: " + this.Username + "\n";
		// Masked, so the printed text never shows Passwd.
		temp += "  Password: ******\n";
		temp += "  IsEncrypt: " + this.IsEncrypt + "\n";
		temp += "  MaxCount: " + this.MaxCount + "\n";
		temp += "  MinCount: " + this.MinCount + "\n";
		temp += "  DBConnOutTime: " + this.DBConnOutTime + "\n";
		temp += "  DBConnCheckNumber: " + this.DBConnCheckNumber + "\n";
		temp += "  DBStrategy: " + this.DBStrategy + "\n";
		temp += "***************************\n";
		return temp;
	}
	
	enum KEY {
		DBCount,
		LogLevel,//Other
		DefSourceName,
		DBSourceName, DBDriver, DBUrl, DBUsername, DBPasswd, DBCheckSql,
		DBIsEncrypt, DBMaxCount, DBMinCount, DBConnOutTime, DBConnCheckNumber, DBStrategy,
	}
}
