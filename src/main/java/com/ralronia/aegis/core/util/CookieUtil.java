package com.ralronia.aegis.core.util;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Reads the process-wide cookie handler for a URL.
 */
public final class CookieUtil {
    private CookieUtil() {
    }

    /**
     * The Cookie header that the process-wide handler holds for url, or "" when there is no
     * handler, no cookie or the URL can't be read.
     */
    public static String getCookieHeader(String url) {
        CookieHandler handler = CookieHandler.getDefault();
        if (handler == null) {
            return "";
        }
        try {
            Map<String, List<String>> headers = handler.get(URI.create(url), Collections.emptyMap());
            List<String> cookies = headers.get("Cookie");
            return cookies == null || cookies.isEmpty() ? "" : String.join("; ", cookies);
        } catch (IOException | IllegalArgumentException e) {
            return "";
        }
    }
}
