package com.app.common.cluster;

import java.util.List;

/**
 * Hears the servers of a watched service whenever they change.
 */
public interface IClusterClientListener {
	void onClustChange(List<ServerInfo> serverInfos);
}
