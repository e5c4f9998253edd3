package com.gw.common.utils;

/**
 * A request as a topic handler sees it.
 */
public class Message {
    /**
     * The caller's session id.
     */
    private String signalID;

    public String getSignalID() {
        return signalID;
    }

    public void setSignalID(String signalID) {
        this.signalID = signalID;
    }
}
