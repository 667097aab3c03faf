/*
 * Builds one Cronet engine with Brotli, HTTP/2, QUIC, the shared user agent and an HTTP cache.
 */
package com.ralronia.aegis.core.net;

import android.content.Context;

import org.chromium.net.CronetEngine;

public final class CronetEngineProvider {
    public static final class CronetOptions {
    }

    public CronetEngine engine;

    public CronetEngineProvider(Context context) {
        final String userAgent = UserAgentHolder.UserAgentBuilder.buildUserAgent();
        try {
            engine = new CronetEngine.Builder(context.getApplicationContext())
                    .enableBrotli(true)
                    .enableHttp2(true)
                    .enableQuic(true)
                    .setUserAgent(userAgent)
                    .enableHttpCache(1, 1024L)
                    .build();
        } catch (Throwable ignored) {
            // A build failure of any kind leaves engine null, which FallbackDataSource reads as
            // having no Cronet path, so it sends network requests to OkHttp.
            engine = null;
        }
    }
}
