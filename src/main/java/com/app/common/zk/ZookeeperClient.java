/*
 * Wraps a ZkClient that stores node data as UTF-8 strings, and turns its Disconnected and
 * SyncConnected state changes into the closed and success codes of one optional IEventListener.
 * The constructor connects and subscribes that state listener. The other methods forward to the
 * ZkClient, with exists and readData turning any exception into false or an empty string.
 * writeData2 builds on exists, create and writeData to create missing ancestor nodes while writing
 * a full path.
 */
package com.app.common.zk;

import com.mysql.jdbc.StringUtils;

import java.nio.charset.Charset;
import java.util.List;

import org.I0Itec.zkclient.IZkChildListener;
import org.I0Itec.zkclient.IZkDataListener;
import org.I0Itec.zkclient.IZkStateListener;
import org.I0Itec.zkclient.ZkClient;
import org.I0Itec.zkclient.exception.ZkMarshallingError;
import org.I0Itec.zkclient.serialize.ZkSerializer;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.Watcher;

/**
 * @Title: ZookeeperClient
 * @Description: Zookeeper客户端
 * <p>
 * 这里提供的是默认监听得方法,除了状态变更,其余得 由使用得客户端根据情况使用
 */
public class ZookeeperClient {
    private ZkClient zk = null;
    private IEventListener eventlistener = null;

    public IEventListener getEventlistener() {
        return eventlistener;
    }

    public void setEventlistener(IEventListener eventlistener) {
        this.eventlistener = eventlistener;
    }

    /**
     * Forwards only when a listener has been set; state events that arrive before setEventlistener
     * is called are dropped.
     */
    private void onEvent(int code) {
        if (eventlistener != null) {
            eventlistener.onEvent(code);
        }
    }

    /**
     * Makes node data round-trip as text: readData returns a String, and serialize casts its
     * argument to String, so writing a non-String object throws ClassCastException.
     */
    public class zkSerializer implements ZkSerializer {
        @Override
        public Object deserialize(byte[] bytes) throws ZkMarshallingError {
            return new String(bytes, Charset.forName("UTF-8"));
        }

        @Override
        public byte[] serialize(Object serializable) throws ZkMarshallingError {
            return ((String) serializable).getBytes(Charset.forName("UTF-8"));
        }
    }

    public ZookeeperClient(String hosts) {
        zk = new ZkClient(hosts);
        zk.setZkSerializer(new zkSerializer());
        IZkStateListener listener = new IZkStateListener() {
            @Override
            public void handleStateChanged(Watcher.Event.KeeperState state) throws Exception {
                if (state == Watcher.Event.KeeperState.Disconnected) {
                    onEvent(IEventListener.CONNECTION_CLOSED);
                }
                if (state == Watcher.Event.KeeperState.SyncConnected) {
                    onEvent(IEventListener.CONNECTION_SUCCESS);
                }
            }

            @Override
            public void handleSessionEstablishmentError(Throwable throwable) throws Exception {

            }

            @Override
            public void handleNewSession() throws Exception {

            }
        };
        zk.subscribeStateChanges(listener);
    }

    public void subscribeStateChanges(IZkStateListener listener) {
        zk.subscribeStateChanges(listener);
    }

    public void subscribeDataChanges(String path, IZkDataListener listener) {
        zk.subscribeDataChanges(path, listener);
    }

    public void subscribeChildChanges(String path, IZkChildListener listener) {
        zk.subscribeChildChanges(path, listener);
    }

    /**
     * Any failure reads as absent, which in writeData2 leads to a create attempt.
     */
    public boolean exists(String path) {
        try {
            return zk.exists(path);
        } catch (Exception ex) {
            return false;
        }
    }

    public List<String> getChildren(String path) {
        return zk.getChildren(path);
    }

    public String create(String path, Object data, CreateMode mode) {
        return zk.create(path, data, mode);
    }

    /**
     * Returns an empty string instead of throwing, so a failed read and a node holding empty data
     * give the same result.
     */
    public Object readData(String path) {
        try {
            return zk.readData(path);
        } catch (Exception ex) {
            return "";
        }
    }

    public void writeData(String path, Object object) {
        zk.writeData(path, object);
    }

    public void close() {
        zk.close();
    }

    /**
     * 写路径下的数据,如果路径的上级目录不存在,则同时创建对应子路径为持久化节点
     *
     * @param path
     * @param data
     */
    public void writeData2(String path, String data) {
        // Walks the path one segment at a time, skipping empty segments from the leading slash.
        // For "/a/b" it first checks "/a", creating it with empty data if missing. Then "/a/b"
        // equals path, so it is created with data, or written if it already exists.
        String[] paths = path.split("/");
        String pathTmp = "";
        for (String str : paths) {
            if (!StringUtils.isNullOrEmpty(str)) {
                pathTmp += "/" + str;
                String dataTmp = "";
                if (pathTmp.equals(path)) {
                    dataTmp = data;
                }
                if (!exists(pathTmp)) {
                    create(pathTmp, dataTmp, CreateMode.PERSISTENT);
                } else {
                    // Existing ancestors are left untouched since their dataTmp is empty; an
                    // existing target node is overwritten only when data is non-empty.
                    if (!StringUtils.isNullOrEmpty(dataTmp)) {
                        writeData(pathTmp, data);
                    }
                }
            }
        }
    }
}
