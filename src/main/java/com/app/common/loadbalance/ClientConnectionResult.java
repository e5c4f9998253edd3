package com.app.common.loadbalance;

import com.gw.common.utils.GwClient;

/**
 * The client that a balancer chose.
 */
public class ClientConnectionResult {
	public final GwClient gwClient;

	public ClientConnectionResult(GwClient gwClient) {
		this.gwClient = gwClient;
	}
}
