/*
 * Callback pair notified with a server name when connections open or close.
 */
package com.gw.common.utils;

/**
 * 监听器
 */
public interface ICedaConnectionListener {
    void onConnected(String serverName);

    void onDisconnected(String serverName);
}
