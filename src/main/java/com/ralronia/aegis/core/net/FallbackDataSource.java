/*
 * Routes each open to one of three delegates by URI scheme, then forwards reads, headers, URI
 * lookups and close to whichever delegate opened successfully, held in current. http and https go
 * to Cronet first when an engine was supplied, with the cookie header taken from CookieUtil, and
 * move to OkHttp when Cronet fails in a way that looks like a transport problem. Other schemes,
 * including a missing one, go to the file source. open must succeed before read, since read calls
 * current directly.
 */
package com.ralronia.aegis.core.net;

import android.net.Uri;

import androidx.media3.datasource.BaseDataSource;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.FileDataSource;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.datasource.cronet.CronetDataSource;
import androidx.media3.datasource.okhttp.OkHttpDataSource;

import com.ralronia.aegis.core.http.CookieJarAdapter;
import com.ralronia.aegis.core.util.CookieUtil;

import java.io.IOException;
import java.net.ConnectException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import org.chromium.net.CronetEngine;

/**
 * Opens http(s) URIs through Cronet, falling back to OkHttp on transport failures;
 * any other URI is read as a file.
 */
public class FallbackDataSource extends BaseDataSource {

    private static final ExecutorService CRONET_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Delegate that last opened successfully; a failed open leaves the previous value in place.
     */
    public BaseDataSource current;
    public final OkHttpDataSource okHttpSource;
    public CronetDataSource cronetSource;
    public final FileDataSource fileSource;
    /**
     * Scheme of the last URI passed to open, recorded even if that open then fails.
     */
    public String scheme;

    public FallbackDataSource(String userAgent, CronetEngine cronetEngine) {
        super(/* isNetwork */ false);
        // Reuses the process-wide cookie store when one is installed, so OkHttp shares cookies
        // with other java.net users. Otherwise it keeps a private store that accepts cookies only
        // from the server that was requested.
        final CookieManager defaultCookieManager = (CookieManager) CookieHandler.getDefault();
        CookieManager cookieManager;
        if (defaultCookieManager == null) {
            cookieManager = new CookieManager();
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        } else {
            cookieManager = defaultCookieManager;
        }

        final OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .cookieJar(new CookieJarAdapter(cookieManager))
                .retryOnConnectionFailure(/*retry*/ true)
                .protocols(Collections.unmodifiableList(Arrays.asList(Protocol.HTTP_2, Protocol.HTTP_1_1)))
                .build();

        // One executor shared by all instances, handed to Cronet for its callbacks.
        try {
            // A null engine, or a failure while creating the Cronet source, leaves cronetSource
            // null, and open then goes straight to OkHttp.
            this.cronetSource = cronetEngine == null ? null : new CronetDataSource.Factory(cronetEngine, CRONET_EXECUTOR).createDataSource();
        } catch (Throwable ignored) {
            this.cronetSource = null;
        }
        // The userAgent argument is applied here, to the OkHttp path only.
        this.okHttpSource = new OkHttpDataSource.Factory(okHttpClient).setUserAgent(userAgent).createDataSource();

        this.fileSource = new FileDataSource();
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        final FileDataSource fileDataSource = fileSource;
        final OkHttpDataSource okHttpDataSource = okHttpSource;
        final CronetDataSource cronetDataSource = cronetSource;
        final String scheme = (this.scheme = dataSpec.uri.getScheme());
        final boolean isNetworkScheme = "http".equals(scheme) || "https".equals(scheme);
        if (isNetworkScheme) {
            if (cronetDataSource != null) {
                try {
                    // The header is set or cleared on every open because the same Cronet source is
                    // reused; otherwise a cookie from an earlier URI would be sent again.
                    String cookie = CookieUtil.getCookieHeader(dataSpec.uri.toString());
                    if (!cookie.isEmpty()) {
                        cronetDataSource.setRequestProperty("cookie", cookie);
                    } else {
                        cronetDataSource.clearRequestProperty("cookie");
                    }
                    final long bytesOpened = cronetDataSource.open(dataSpec);

                    current = cronetDataSource;
                    return bytesOpened;
                } catch (Exception e) {
                    // Cronet wraps open failures in OpenException, so the test looks at its cause;
                    // any other exception is tested as it is. For example, an OpenException caused
                    // by UnknownHostException falls back to OkHttp. One with no cause, or with a
                    // cause matching none of these tests, is rethrown, and OkHttp is not tried.
                    final Throwable cause = e instanceof CronetDataSource.OpenException ? e.getCause() : e;
                    boolean shouldFallback = cause instanceof ProtocolException;
                    shouldFallback = shouldFallback || cause instanceof SSLHandshakeException;
                    shouldFallback = shouldFallback || (cause != null && cause.getMessage() != null && (cause.getMessage().contains("Cronet") || cause.getMessage().contains("cronet")));
                    shouldFallback = shouldFallback || cause instanceof SocketTimeoutException;
                    shouldFallback = shouldFallback || (cause instanceof ConnectException);
                    shouldFallback = shouldFallback || (cause instanceof UnknownHostException);
                    if (!shouldFallback) {
                        throw e;
                    }
                    // The failed Cronet source is closed before OkHttp opens the same DataSpec.
                    cronetDataSource.close();
                }
            }
            final long bytesOpened = okHttpDataSource.open(dataSpec);

            current = okHttpDataSource;
            return bytesOpened;
        }

        final long bytesOpened = fileDataSource.open(dataSpec);

        current = fileDataSource;
        return bytesOpened;
    }

    @Override
    public void close() throws IOException {
        // Before any successful open, current is null and close does nothing.
        if (current != null) {
            current.close();
        }
    }

    @Override
    public Map getResponseHeaders() {
        // Before any successful open there is no delegate, so an empty map is returned instead of
        // null.
        if (current == null) {
            return new HashMap<>();
        } else {
            return current.getResponseHeaders();
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        return current.read(buffer, offset, readLength);
    }

    @Override
    public Uri getUri() {
        return current != null ? current.getUri() : null;
    }

    public static final class FallbackDataSourceFactory implements DataSource.Factory {
        public final CronetEngine engine;
        /**
         * Read on each createDataSource call, so it must be set before sources are created; it
         * stays null if never assigned.
         */
        public String userAgent;

        public FallbackDataSourceFactory(CronetEngine engine) {
            this.engine = engine;
        }

        @Override
        public DataSource createDataSource() {
            return new FallbackDataSource(userAgent, engine);
        }
    }
}
