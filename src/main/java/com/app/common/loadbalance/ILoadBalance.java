package com.app.common.loadbalance;

/**
 * Picks the client that a request goes to.
 */
public interface ILoadBalance {
	String getLoadBalanceName();

	void init();

	/**
	 * null when this balancer has no answer for the request.
	 */
	ClientConnectionResult getClientConnection(String serverKey, String topic, String content);

	void dispose();
}
