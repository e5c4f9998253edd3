/*
 * Holds one cluster member record as public string fields, each mapped by a fastjson annotation to
 * a JSON key of the same name; servername defaults to an empty string and the others to null.
 */
package com.app.common.cluster;

import com.alibaba.fastjson.annotation.JSONField;

public class TCluster {

	@JSONField(name = "servername", serialize = true)
	public String servername = "";

	@JSONField(name = "type", serialize = true)
	public String type;

	@JSONField(name = "ip", serialize = true)
	public String ip;

	@JSONField(name = "port", serialize = true)
	public String port;

	@JSONField(name = "stat", serialize = true)
	public String stat;

	@JSONField(name = "updatetime", serialize = true)
	public String updatetime;

	@Override
	public String toString() {
		return "TCluster [servername=" + servername + ", type=" + type + ", ip=" + ip + ", port=" + port + ", stat="
				+ stat + ", updatetime=" + updatetime + "]";
	}

}
