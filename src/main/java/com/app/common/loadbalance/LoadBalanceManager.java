/*
 * Routes client-connection requests to pluggable load-balancing strategies and keeps one started
 * GwClient per server key. Strategies are registered by name; the constructor adds the router and
 * none strategies, and init then initialises each one. getClientConnection asks the named strategy
 * and falls back to the one registered under "*". All clients share one OnlineStatus. dispose
 * tears down the clients first, then the strategies.
 */
package com.app.common.loadbalance;

import com.gw.common.utils.GwClient;
import com.gw.common.utils.ICedaConnectionListener;
import com.gw.common.utils.OnlineStatus;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LoadBalanceManager {
	private ConcurrentHashMap<String, ILoadBalance> chmLoadBalance =  new ConcurrentHashMap<String, ILoadBalance>();
	private final Hashtable<String, GwClient> htClients = new Hashtable<String, GwClient>();
	private final OnlineStatus onlineStatus = new OnlineStatus();
	/**
	 * Listener sets per server key; only the first listener for a key creates the client.
	 */
	private final Hashtable<String, HashSet<ICedaConnectionListener>> htCedaClientConnectListener = new Hashtable<>();
	public LoadBalanceManager() {
		addLoadBalance(new RouterLoadBalance(this));
		addLoadBalance(new NoneLoadBalance(this));
	}
	public void init() {
		for(Map.Entry<String, ILoadBalance> entry : chmLoadBalance.entrySet()) {
			entry.getValue().init();
		}
	}
	public OnlineStatus getOnlineStatus() {
		return onlineStatus;
	}
	
	/**
	 * Synchronized so two first listeners for one key cannot both create a set and a client. If a
	 * client for the key already exists, it is returned without these listeners attached.
	 */
	public synchronized void addCedaClientConnectListener(String serverKey,ICedaConnectionListener cedaClientConnectListener) {
		HashSet<ICedaConnectionListener> hashSet = htCedaClientConnectListener.get(serverKey);
		if(hashSet==null) {
			hashSet = new HashSet<>();
			hashSet.add(cedaClientConnectListener);
			htCedaClientConnectListener.put(serverKey, hashSet);
			
			getOrCreateClient(serverKey,hashSet);
		}
		else {
			hashSet.add(cedaClientConnectListener);	
		}		
	}
	
	public void addLoadBalance(ILoadBalance loadBalance) {
		chmLoadBalance.put(loadBalance.getLoadBalanceName(), loadBalance);
	}
	/**
	 * Double-checked: a cheap unlocked read, then a recheck under the htClients lock, so only one
	 * GwClient per key is built and started.
	 */
	public GwClient getOrCreateClient(String serverKey,String... serverName) {
		GwClient cc = htClients.get(serverKey);
		if (cc == null) {
			synchronized (htClients) {
				cc = htClients.get(serverKey);
				if (cc == null) {
					
					cc = new GwClient(serverKey, false,serverName);
					cc.setOnlineStatus(onlineStatus);
					
					htClients.put(serverKey, cc);
					cc.start();
				}
			}

		}
		return cc;
	}
	
	public GwClient getOrCreateClient(String serverKey,HashSet<ICedaConnectionListener> cedaClientConnectListener,String... serverName) {
		GwClient cc = htClients.get(serverKey);
		if (cc == null) {
			synchronized (htClients) {
				cc = htClients.get(serverKey);
				if (cc == null) {
					cc = new GwClient(serverKey, false,serverName);
					
					// Listeners are attached before start, so the client has them from its first
					// run.
					cc.setCedaConnectionListeners(cedaClientConnectListener);
					cc.setOnlineStatus(onlineStatus);
					htClients.put(serverKey, cc);
					cc.start();
				}
			}
		}
		return cc;
	}
	public ClientConnectionResult getClientConnection(String loadBalanceName,String serverKey,String topic,String content) {
		ClientConnectionResult cc=null;
		ILoadBalance lb=chmLoadBalance.get(loadBalanceName);
		if(lb!=null) {
			cc=lb.getClientConnection(serverKey,topic,content);
		}
		if(cc==null) {
			// Requires a strategy registered under "*", or lb is null here.
			lb=chmLoadBalance.get("*");
			cc=lb.getClientConnection(serverKey,topic,content);
		}
		return cc;
	}
	
	public void dispose() {
		// 释放GwClient
		for (GwClient item : htClients.values()) {
			try {
				item.dispose();
			} catch (Exception e) {
			}
		}
		// Cleared so that later calls build fresh clients; strategies stay registered.
		htClients.clear();
		// 释放loadBalance；
		for (Map.Entry<String, ILoadBalance> entry : chmLoadBalance.entrySet()) {
			entry.getValue().dispose();
		}

	}
}
