package com.app.common.cluster;

import java.util.HashMap;

/**
 * One server as configured and as registered in the cluster.
 */
public class ServerInfo {
	/**
	 * Type names by index, written as the data of a service's node. Type 2 keeps one active
	 * server; the other types add one sequential node per server.
	 */
	public static String[] TYPE = { "none", "cluster", "master" };

	private String name = "";
	private int type = 0;
	private String group = "";
	private String host = "";
	private int port = 0;
	/**
	 * "1" while the server is active, "0" otherwise.
	 */
	private String stat = "0";
	private String seqName = "";
	private boolean registerEnable = false;
	/**
	 * Cluster settings, such as Cluster.Zookeeper.Hosts.
	 */
	public HashMap<String, Object> atts = new HashMap<String, Object>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getStat() {
		return stat;
	}

	public void setStat(String stat) {
		this.stat = stat;
	}

	public String getSeqName() {
		return seqName;
	}

	public void setSeqName(String seqName) {
		this.seqName = seqName;
	}

	public boolean isRegisterEnable() {
		return registerEnable;
	}

	public void setRegisterEnable(boolean registerEnable) {
		this.registerEnable = registerEnable;
	}

	public void setAtts(HashMap<String, Object> atts) {
		this.atts = atts;
	}

	/**
	 * Only what a registry node carries, so a parsed node prints like the server that wrote it.
	 */
	@Override
	public String toString() {
		return "ServerInfo [name=" + name + ", seqName=" + seqName + ", host=" + host + ", port=" + port + ", stat="
				+ stat + "]";
	}
}
