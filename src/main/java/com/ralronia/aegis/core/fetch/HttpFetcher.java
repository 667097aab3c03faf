package com.ralronia.aegis.core.fetch;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.ralronia.aegis.core.http.ApiClient;
import com.ralronia.aegis.core.http.HttpMethod;
import com.ralronia.aegis.core.model2.VdoApiResponse;

import java.net.URL;

/**
 * The {@code fetcher} is a class under async framework for fetching a
 * http connection to a url by launching the {@link FetchTask}.
 * <p>
 * When work is complete, it notifies its client through the {@code callback}.
 */
public final class HttpFetcher {

    public final HandlerThread workerThread;

    public final Handler workerHandler;

    public Handler callbackHandler;

    public String url;

    public FetchCallback callback = null;

    public Object tag;

    /**
     * The fetcher that load was called on; itself for a fetcher made with the public constructor.
     * Clearing its callback drops the results of its pending loads.
     */
    public final HttpFetcher loader;

    /**
     * Instantiates a new Fetcher.
     */
    public HttpFetcher() {
        // Each fetcher owns one worker thread, so its loads run one at a time in the order posted.
        workerThread = new HandlerThread("MF");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        this.loader = this;
    }

    private HttpFetcher(HttpFetcher owner) {
        workerThread = owner.workerThread;
        workerHandler = owner.workerHandler;
        this.loader = owner;
    }

    /**
     * Only status 200 is success; other codes, including other 2xx, go to onError. An exception
     * from the client is passed as error; otherwise the error message becomes the body. Failures
     * before any response report -1.
     */
    public static void runFetch(HttpFetcher task) {
        try {
            URL url = new URL(task.url);
            // use a new instance of client with default params
            VdoApiResponse response = ApiClient.Companion.executeWithDefaults(new ApiClient(), url, HttpMethod.GET, null);
            int statusCode = response.getCode();
            if (statusCode == 200) {
                String responseBody = response.getBody();
                task.callbackHandler.post(new SuccessNotifier(task, statusCode, responseBody));
            } else {
                Exception exception = response.getException();
                if (exception != null) {
                    Log.e("MF", "error: " + exception + "\n" + Log.getStackTraceString(exception));
                    task.callbackHandler.post(new ErrorNotifier(task, statusCode, null, exception));
                } else {
                    String body = response.getErrorMessage();
                    task.callbackHandler.post(new ErrorNotifier(task, statusCode, body, null));
                }
            }
        } catch (Exception e) {
            Log.e("MF", "error: " + e + "\n" + Log.getStackTraceString(e));
            task.callbackHandler.post(new ErrorNotifier(task, -1, null, e));
        }
    }

    /**
     * Load.
     *
     * @param url      the url
     * @param tag      the tag
     * @param callback the callback
     */
    public synchronized void load(String url, Object tag, FetchCallback callback) {
        // Results are posted back to the calling thread's looper, so load must be called from a
        // thread that has one.
        this.callbackHandler = new Handler(Looper.myLooper());
        this.url = url;
        this.tag = tag;
        this.callback = callback;
        HttpFetcher request = new HttpFetcher(this);
        request.callbackHandler = this.callbackHandler;
        request.url = url;
        request.tag = tag;
        request.callback = callback;
        workerHandler.post(new FetchTask(request));
    }

    /**
     * The interface Fetch callback.
     */
    public interface FetchCallback {

        /**
         * On success.
         *
         * @param tag           the tag
         * @param responseContent the response content in
         */
        void onSuccess(Object tag, String responseContent);

        /**
         * On error.
         *
         * @param body the body
         * @param e            error object
         * @param statusCode   the http status code
         * @param tag          the tag
         */
        void onError(String body, Throwable e, int statusCode, Object tag);
    }

}
