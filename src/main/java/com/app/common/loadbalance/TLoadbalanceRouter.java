/*
 * Data record for one routing rule, mapped to JSON by fastjson through snake_case names such as
 * server_name and request_args_key. Every field is a public string with no behaviour of its own.
 * Only id starts as an empty string, so toString prints "null" for any other field that is left
 * unset.
 */
package com.app.common.loadbalance;

import com.alibaba.fastjson.annotation.JSONField;

public class TLoadbalanceRouter {
	
	@JSONField(name = "id",serialize = true)
	public String id="";
	
	@JSONField(name = "server_name",serialize = true)
	public String servername;
	
	@JSONField(name = "server_name_dest",serialize = true)
	public String servernamedest;
	
	@JSONField(name = "request_args_key",serialize = true)
	public String requestargskey;
	
	@JSONField(name = "subscribe_args_key",serialize = true)
	public String subscribeargskey;
	
	@JSONField(name = "args_type",serialize = true)
	public String argstype;
	
	@JSONField(name = "args_value",serialize = true)
	public String argsvalue;
	
	@JSONField(name = "create_time",serialize = true)
	public String createtime;
	
	@JSONField(name = "update_time",serialize = true)
	public String updatetime;
	@Override
	public String toString() {
		return "TLoadbalanceRouter [id=" + id + ", servername=" + servername + ", servernamedest=" + servernamedest
				+ ", requestargskey=" + requestargskey + ", subscribeargskey=" + subscribeargskey + ", argstype="
				+ argstype + ", argsvalue=" + argsvalue + ", createtime=" + createtime + ", updatetime=" + updatetime
				+ "]";
	}

}
