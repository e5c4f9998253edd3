/*
 * Counts open connections per server name from connect and disconnect callbacks, and reports a
 * server online while its count is above zero. Updates go through one synchronized method.
 */
package com.gw.common.utils;

import java.util.Hashtable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 在线状态
 */
public class OnlineStatus implements ICedaConnectionListener {
    /**
     * Connection count per server name; a name never seen has no entry and reads as offline.
     */
    private final Hashtable<String,Integer> htConnectionCount = new Hashtable<String, Integer>();
    private final Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public void onConnected(String serverName) {
        addCount(serverName, 1);
    }

    @Override
    public void onDisconnected(String serverName) {
        addCount(serverName, -1);
    }

    private synchronized void addCount(String serverName,int num){
        Integer count = htConnectionCount.get(serverName);
        if (count == null){
            count = 0;
        }
        count = count + num;
        // Clamped so a disconnect with no prior connect stores 0, and the next connect makes it 1.
        if (count < 0){
            count = 0;
        }
        htConnectionCount.put(serverName,count);
        logger.debug("OnlineStatus: name={},count={}",serverName,count);
    }

    /**
     * 判断服务是否在线
     */
    public boolean isOnline(String serverName){
        Integer count = htConnectionCount.get(serverName);
        logger.debug("{}:{}",serverName,count);
        if (count == null){
            return false;
        }
        return count > 0;
    }
}
