package com.gw.common.utils;

import java.util.Map;

/**
 * Answers the requests of one topic. A returned CedaResultMap sends its data and noPermitTopics;
 * any other map is sent as it is.
 */
public interface ContentHandler {
    /**
     * A request with content; GwServerWrapper passes false as flag.
     */
    Map<String, Object> handle(String topic, Message msg, String content, Map<String, Object> map, boolean flag);

    /**
     * A request with blank content: the topic's current image.
     */
    Map<String, Object> snapshot(String topic, Message msg, Map<String, Object> map, boolean flag);
}
