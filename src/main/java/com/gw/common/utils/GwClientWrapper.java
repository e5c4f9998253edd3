package com.gw.common.utils;

import com.app.common.loadbalance.LoadBalanceManager;
import com.gateway.connector.tcp.client.IMessage;
import com.gateway.connector.tcp.client.IRspCallBack;

/**
 * Calls services through the client that the "router" balancer picks, else "*".
 */
public class GwClientWrapper {
    private final LoadBalanceManager loadBalanceManager = new LoadBalanceManager();

    /**
     * Creates the client of serverKey, then lets the balancers read their rules.
     */
    public void init(String serverKey) {
        loadBalanceManager.getOrCreateClient(serverKey);
        loadBalanceManager.init();
    }

    public void addCedaClientConnectListener(String serverKey, ICedaConnectionListener cedaClientConnectListener) {
        loadBalanceManager.addCedaClientConnectListener(serverKey, cedaClientConnectListener);
    }

    private GwClient getClient(String serverName, String topic, String content) {
        return loadBalanceManager.getClientConnection("router", serverName, topic, content).gwClient;
    }

    public String requestSync(String sid, String serverName, String topic, String content, long timeout) throws Exception {
        return getClient(serverName, topic, content).requestSync(sid, topic, content, timeout);
    }

    /**
     * The reply reaches callBack whenever it comes; timeout is not applied.
     */
    public void requestAsync(String sid, String serverName, String topic, String content, long timeout, IRspCallBack callBack) throws Exception {
        getClient(serverName, topic, content).requestAsync(sid, topic, content, callBack);
    }

    public void subscribeWithImage(String serverName, String topic, String svrId, String sid, IMessage<String> listener) {
        getClient(serverName, topic, "").subscribeWithImage(topic, svrId, sid, listener);
    }
}
