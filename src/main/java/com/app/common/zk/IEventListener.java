/*
 * Callback receiving connection status codes: 0 when closed, 1 when connected.
 */
package com.app.common.zk;

/**
 * @Title: IEventListener
 */
public interface IEventListener {
    public static final int CONNECTION_CLOSED = 0;
    public static final int CONNECTION_SUCCESS = 1;
    public void onEvent(int code);
}
