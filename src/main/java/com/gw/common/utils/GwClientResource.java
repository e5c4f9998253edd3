package com.gw.common.utils;

import org.springframework.stereotype.Component;

/**
 * Holds the one GwClientWrapper of the context.
 */
@Component
public class GwClientResource {
    private final GwClientWrapper gwClientWrapper = new GwClientWrapper();

    public GwClientWrapper getGwClientWrapper() {
        return gwClientWrapper;
    }
}
