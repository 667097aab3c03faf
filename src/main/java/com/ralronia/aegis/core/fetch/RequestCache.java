package com.ralronia.aegis.core.fetch;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The type Request cache.
 */
public final class RequestCache {

    /**
     * The Entries.
     */
    public final ConcurrentHashMap entries = new ConcurrentHashMap();

}
