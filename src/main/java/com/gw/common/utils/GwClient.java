/*
 * Keeps one TcpClient per address that the service's registry list names. start reads the service
 * settings, has ZkCluster watch the service, and applies the current list through onClustChange,
 * which opens and closes connections to match. Every request goes to the oldest open connection,
 * and requestSync blocks on a latch until the async reply arrives. Subscriptions are recorded so
 * that connections opened later replay them. Each opened or closed connection is reported to the
 * listeners, and dispose stops list changes from opening new connections.
 */
package com.gw.common.utils;

import com.app.common.cluster.IClusterClientListener;
import com.app.common.cluster.ServerInfo;
import com.app.common.cluster.ZkCluster;
import com.gateway.connector.tcp.client.IMessage;
import com.gateway.connector.tcp.client.IRspCallBack;
import com.gateway.connector.tcp.client.TcpClient;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The connections to one service: one TcpClient per server that ZooKeeper lists as online.
 */
public class GwClient implements IClusterClientListener {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    private final String serverKey;
    private final boolean gzip;
    private final String[] serverName;
    private ServerInfo si;
    /**
     * Optional; when it is set, report notifies it after the listeners in the set.
     */
    private OnlineStatus onlineStatus;
    private HashSet<ICedaConnectionListener> cedaConnectionListeners = new HashSet<ICedaConnectionListener>();
    /**
     * Keyed by "host:port"; guarded by this.
     */
    private final LinkedHashMap<String, TcpClient> clients = new LinkedHashMap<String, TcpClient>();
    /**
     * Topic and listener of each subscription, made again on every new connection.
     */
    private final List<Map.Entry<String, IMessage<String>>> subscriptions = new CopyOnWriteArrayList<Map.Entry<String, IMessage<String>>>();
    /**
     * Once dispose sets this, onClustChange ignores every list, so a late registry event cannot
     * reopen connections.
     */
    private boolean disposed = false;

    /**
     * serverName[0], when given, replaces the service name configured under serverKey.
     */
    public GwClient(String serverKey, boolean gzip, String... serverName) {
        this.serverKey = serverKey;
        this.gzip = gzip;
        this.serverName = serverName;
    }

    public void setOnlineStatus(OnlineStatus onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public void setCedaConnectionListeners(HashSet<ICedaConnectionListener> cedaConnectionListeners) {
        this.cedaConnectionListeners = cedaConnectionListeners;
    }

    /**
     * Watches the service in ZooKeeper and connects to the servers already online.
     */
    public void start() {
        // getConnection, requestSync, report and the error logs all read the service name from
        // here, so start must run before they do.
        si = ConfigUtils.getServerInfo(serverKey);
        if (serverName != null && serverName.length > 0 && StringUtils.isNotBlank(serverName[0])) {
            si.setName(serverName[0]);
        }
        ZkCluster cluster = new ZkCluster();
        cluster.startClient(si, this);
        // Applies the list that already exists at once, rather than waiting for the next change.
        onClustChange(cluster.getServerInfo(si));
    }

    /**
     * Connects to each listed server not yet connected and closes the connections to servers no
     * longer listed.
     */
    @Override
    public synchronized void onClustChange(List<ServerInfo> serverInfos) {
        if (disposed) {
            return;
        }
        HashSet<String> listed = new HashSet<String>();
        for (ServerInfo server : serverInfos) {
            String address = server.getHost() + ":" + server.getPort();
            listed.add(address);
            if (!clients.containsKey(address)) {
                try {
                    TcpClient client = new TcpClient();
                    client.setGzip(gzip);
                    client.connect(server.getHost(), server.getPort());
                    // Stored subscriptions are replayed before the client enters the map, so a
                    // connection becomes visible only once it is subscribed.
                    for (Map.Entry<String, IMessage<String>> subscription : subscriptions) {
                        client.subscribe(subscription.getKey(), subscription.getValue());
                    }
                    clients.put(address, client);
                    report(true);
                } catch (Exception e) {
                    // A failed connect stays out of clients, so the next list that names this
                    // address tries it again.
                    logger.error("connect " + si.getName() + " at " + address, e);
                }
            }
        }
        // Removing through the iterator avoids a ConcurrentModificationException while the map is
        // walked.
        Iterator<Map.Entry<String, TcpClient>> it = clients.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, TcpClient> entry = it.next();
            if (!listed.contains(entry.getKey())) {
                entry.getValue().close();
                it.remove();
                report(false);
            }
        }
    }

    private void report(boolean connected) {
        // Copies the set so that onlineStatus can be appended without changing the caller's set.
        List<ICedaConnectionListener> listeners = new ArrayList<ICedaConnectionListener>(cedaConnectionListeners);
        if (onlineStatus != null) {
            listeners.add(onlineStatus);
        }
        for (ICedaConnectionListener listener : listeners) {
            if (connected) {
                listener.onConnected(si.getName());
            } else {
                listener.onDisconnected(si.getName());
            }
        }
    }

    private synchronized TcpClient getConnection() throws Exception {
        if (clients.isEmpty()) {
            throw new Exception(si.getName() + " is not connected.");
        }
        // LinkedHashMap keeps insertion order, so the earliest connection that is still open
        // receives every request.
        return clients.values().iterator().next();
    }

    /**
     * The reply body; throws when nothing is connected or no reply comes within timeout ms.
     */
    public String requestSync(String sid, String topic, String content, long timeout) throws Exception {
        // A one-element array lets the callback hand the reply out of the lambda.
        final String[] reply = new String[1];
        final CountDownLatch latch = new CountDownLatch(1);
        requestAsync(sid, topic, content, rsp -> {
            reply[0] = rsp;
            latch.countDown();
        });
        // If the reply arrived before this point, the count is already zero and await returns true
        // at once; otherwise false means timeout ms passed first.
        if (!latch.await(timeout, TimeUnit.MILLISECONDS)) {
            throw new Exception(si.getName() + " gave no reply to " + topic + " within " + timeout + " ms.");
        }
        // The callback writes reply[0] before countDown, so after a successful await the value is
        // visible here.
        return reply[0];
    }

    public void requestAsync(String sid, String topic, String content, IRspCallBack callBack) throws Exception {
        // getConnection throws when nothing is connected, before any request is sent.
        getConnection().request(sid, topic, content, callBack);
    }

    /**
     * Subscribes on every connection, now and later, then asks the topic with blank content so
     * that its snapshot reaches the listener first.
     */
    public void subscribeWithImage(final String topic, String svrId, String sid, final IMessage<String> listener) {
        try {
            // Recording the subscription and subscribing under this lock means a connection opened
            // at the same moment by onClustChange either replays the new entry or is already in
            // clients, so no connection misses it.
            synchronized (this) {
                subscriptions.add(new SimpleEntry<String, IMessage<String>>(topic, listener));
                for (TcpClient client : clients.values()) {
                    client.subscribe(topic, listener);
                }
            }
            // This runs outside the lock. If nothing is connected it throws and the error is
            // logged, but the recorded subscription still applies to later connections.
            requestAsync(sid, topic, "", rsp -> listener.onMessage(topic, rsp));
        } catch (Exception e) {
            logger.error("subscribeWithImage " + topic, e);
        }
    }

    /**
     * Closes every connection, each reported as a disconnect.
     */
    public synchronized void dispose() {
        // Both methods are synchronized, so any onClustChange that runs after this one returns
        // does nothing.
        disposed = true;
        for (TcpClient client : clients.values()) {
            client.close();
            report(false);
        }
        // The map is cleared only after the loop, because clearing it while walking its values
        // would break the iteration.
        clients.clear();
    }
}
