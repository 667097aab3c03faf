/*
 * Runs a meta data request on its own worker thread and reports results on the looper of the
 * thread that called start. start records the address, language, data and listener, then posts
 * fetchMetadata to the worker; fetchMetadata hands the request to ApiClient with a MetaCallback,
 * which relays responses back. start, stop and every relay share this object's monitor, so stop
 * clearing the listener never interleaves with a listener check and call.
 */
package com.ralronia.aegis.core.config;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;


import com.ralronia.aegis.core.http.ApiClient;
import com.ralronia.aegis.core.http.FailureListener;
import com.ralronia.aegis.core.http.HttpMethod;

import java.net.URL;
import java.util.ArrayList;

public final class MetaFetcher {

    public final Context context;
    public final HandlerThread thread;
    public final Handler workerHandler;
    public Handler callbackHandler;
    public String url;
    public String language;
    public Object data;
    public FetchListener listener = null;

    /** Each host that fails before a switch is reported to the listener as a meta failure. */
    public final FailureListener deliveryTask = (failedUrl, error) -> callbackHandler.post(() -> {
        synchronized (this) {
            if (listener != null) listener.onResult(failedUrl, Log.getStackTraceString(error));
        }
    });

    public MetaFetcher(Context context) {
        this.context = context;
        thread = new HandlerThread("MF");
        thread.start();
        workerHandler = new Handler(thread.getLooper());
    }

    /**
     * Callbacks are posted to the looper of the calling thread.
     *
     * @param metaUrl address of the meta data
     * @param language format of value like en-US; the system locale is used when null
     * @param data data kept with the request
     * @param listener receives the results
     */
    public synchronized void start(String metaUrl, String language, Object data, FetchListener listener) {
        // The caller's thread must have a looper, since every result is posted back to it.
        callbackHandler = new Handler(Looper.myLooper());
        url = metaUrl;
        if (language == null) {
            // Falls back to the first entry of the system locale list, converted to a language
            // tag.
            language = Resources.getSystem().getConfiguration().getLocales().get(0).toLanguageTag();
        }
        this.language = language;
        this.data = data;
        this.listener = listener;
        workerHandler.post(this::fetchMetadata);
    }

    public void fetchMetadata() {
        ArrayList<String> hostList = new ArrayList<>();
        String metaHostUrl = "https://meta.player-service.example";
        Uri host = Uri.parse(metaHostUrl);
        // Only the host part of the fixed meta address goes into the list, as the single host
        // ApiClient receives.
        hostList.add(host.getHost());
        long start = System.currentTimeMillis();
        ApiClient apiClient = new ApiClient(this.context, hostList, deliveryTask, language);
        try {
            ApiClient.Companion.enqueue(apiClient, new URL(url), HttpMethod.GET, null, new MetaCallback(this, start));
        } catch (Throwable e) {
            Log.e("MF", Log.getStackTraceString(e));
            String failedUrl = url;
            callbackHandler.post(() -> {
                synchronized (this) {
                    if (listener != null) listener.onResult(failedUrl, Log.getStackTraceString(e));
                    if (listener != null) listener.onError(null, -1, failedUrl, e);
                }
            });
        }
    }

    /**
     * Quitting the worker thread makes stop final; fetches posted afterward are not run.
     */
    public synchronized void stop() {
        listener = null;
        thread.quit();
    }

    public interface FetchListener {
        void onResult(String url, String message);
        void onError(String body, int statusCode, String url, Throwable error);
        void onTimed(String responseText, long rtt, String url, String language);
    }
}
