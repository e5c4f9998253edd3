package com.app.common.cluster;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A registry where servers register and clients find them.
 */
public abstract class AbstractCluster {
	private final Logger logger = LoggerFactory.getLogger(getClass());

	public abstract String getClusterName();

	public abstract void startServer(ServerInfo serverInfo) throws Exception;

	public abstract void startClient(ServerInfo serverInfo, IClusterClientListener clusterListener);

	public abstract List<ServerInfo> getServerInfo(ServerInfo serverInfo);

	/**
	 * Runs when this process's server becomes active; override to act on it.
	 */
	public void start(ServerInfo serverInfo) {
		logger.info("start:{}", serverInfo);
	}

	/**
	 * Runs when this process's server stops being active; override to act on it.
	 */
	public void stop(ServerInfo serverInfo) {
		logger.info("stop:{}", serverInfo);
	}
}
