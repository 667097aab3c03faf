package com.ralronia.aegis.core.util;

import java.net.CookieHandler;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Cookies of the process-wide cookie handler for a URL.
 */
public final class CookieUtil {
    /**
     * The "Cookie" header value that the handler holds for url, or "" when it holds none (or
     * there is no handler).
     */
    public static String getCookieHeader(String url) {
        CookieHandler handler = CookieHandler.getDefault();
        if (handler == null) return "";
        try {
            Map<String, List<String>> headers = handler.get(URI.create(url), Collections.emptyMap());
            List<String> cookies = headers.get("Cookie");
            return cookies == null ? "" : String.join("; ", cookies);
        } catch (Exception e) {
            return "";
        }
    }
}
