/*
 * Ignores the topic and the content and answers with the manager's client for the requested server
 * key, so this balancer never returns null. init and dispose keep no state.
 */
package com.app.common.loadbalance;

/**
 * The fallback "*": the client of the server key asked for.
 */
public class NoneLoadBalance implements ILoadBalance {
	private final LoadBalanceManager manager;

	public NoneLoadBalance(LoadBalanceManager manager) {
		this.manager = manager;
	}

	public String getLoadBalanceName() {
		return "*";
	}

	public void init() {
	}

	public ClientConnectionResult getClientConnection(String serverKey, String topic, String content) {
		return new ClientConnectionResult(manager.getOrCreateClient(serverKey));
	}

	public void dispose() {
	}
}
