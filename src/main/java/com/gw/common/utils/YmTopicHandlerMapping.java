/*
 * Maps each topic to its handler inside the Spring context. The ConcurrentHashMap allows puts
 * while requests are looking handlers up, a second put for the same topic replaces the first, and
 * get returns null for an unknown topic.
 */
package com.gw.common.utils;

import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

/**
 * The handler of each topic that this server answers.
 */
@Component
public class YmTopicHandlerMapping {
    private final ConcurrentHashMap<String, ContentHandler> handlers = new ConcurrentHashMap<String, ContentHandler>();

    public void put(String topic, ContentHandler handler) {
        handlers.put(topic, handler);
    }

    public ContentHandler get(String topic) {
        return handlers.get(topic);
    }
}
