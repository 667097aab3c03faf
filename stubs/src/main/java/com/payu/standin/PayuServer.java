package com.payu.standin;

import java.net.URL;

/**
 * Not PayU code: the setting that points PayU's server addresses at a stand-in server. When the
 * system property payu.server (for example https://127.0.0.1:8443) is set, a PayU URL keeps its
 * path and query and goes to that address instead.
 */
public final class PayuServer {
    private PayuServer() {
    }

    public static String address(String url) {
        String server = System.getProperty("payu.server");
        if (server == null || server.isEmpty()) return url;
        try {
            URL parsed = new URL(url);
            String file = parsed.getFile();
            return server.replaceAll("/+$", "") + (file.isEmpty() ? "/" : file);
        } catch (java.net.MalformedURLException e) {
            return url;
        }
    }
}
