/*
 * Sends session requests on a dedicated handler thread. requestSession queues a PUT whose response
 * yields a session id for the caller's callback, and sendMeta queues a PATCH whose result is only
 * logged. Both wrap the URL, body and callback in a PendingRequest message, so each call returns
 * at once and the requests run one at a time, in posting order, on the worker looper. close quits
 * that looper after messages already queued are handled.
 */
package com.ralronia.aegis.core.session;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

import com.ralronia.aegis.core.http.ApiClient;
import com.ralronia.aegis.core.http.HttpMethod;
import com.ralronia.aegis.core.model2.VdoApiResponse;

class RequestDispatcher implements SessionClient, Handler.Callback {

    /**
     * Message codes routed by handleMessage; any other code is left unhandled.
     */
    private static final int MSG_START_SESSION = 1;
    private static final int MSG_SEND_UPDATE = 2;

    // request headers
    public final Headers headers;

    public final ApiClient httpClient;

    public final HandlerThread thread;
    public final Handler handler;

    /**
     * The handler uses this object as its callback, so every message posted to it lands in
     * handleMessage on the worker thread.
     */
    public RequestDispatcher() {
        headers = new Headers.Builder().build();
        httpClient = new ApiClient();
        thread = new HandlerThread("DefaultRH:NetworkThread");
        thread.start();
        handler = new Handler(thread.getLooper(), this);
    }

    @Override
    public void requestSession(String jsonBody, SessionUtils.SessionCallback callback) throws MalformedURLException {
        final URL endpoint = new URL("https://telemetry.example/api/v2/");
        final PendingRequest pr = new PendingRequest(endpoint, jsonBody, callback);
        handler.obtainMessage(MSG_START_SESSION, pr).sendToTarget();
    }

    @Override
    public void sendMeta(String endpoint, String jsonBody) throws MalformedURLException {
        final URL url = new URL(endpoint);
        final PendingRequest pr = new PendingRequest(url, jsonBody, null);
        handler.obtainMessage(MSG_SEND_UPDATE, pr).sendToTarget();
    }

    @Override
    public void close() {
        thread.quitSafely();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_START_SESSION: {
                final PendingRequest pr = (PendingRequest) msg.obj;
                // The callback gets one result: the session value from the response JSON, or null
                // when the request failed or the body has no session field. Exceptions thrown by
                // the callback are caught and logged.
                final VdoApiResponse response = httpClient.execute(pr.url, HttpMethod.PUT, headers, pr.body);
                if (response.getSuccessful()) {
                    try {
                        final JSONObject responseJson = new JSONObject(response.getBody());
                        final String sessionId = responseJson.getString("session");
                        try {
                            pr.callback.onResult(sessionId);
                        } catch (Exception e) {
                            Log.getStackTraceString(e);
                        }
                    } catch (JSONException e) {
                        Log.getStackTraceString(e);
                        try {
                            pr.callback.onResult(null);
                        } catch (Exception ex) {
                            Log.getStackTraceString(ex);
                        }
                    }
                } else {
                    if (response.getException() != null) {
                        Log.getStackTraceString(response.getException());
                    }
                    try {
                        pr.callback.onResult(null);
                    } catch (Exception e) {
                        Log.getStackTraceString(e);
                    }
                }
                return true;
            }
            case MSG_SEND_UPDATE: {
                final PendingRequest pr = (PendingRequest) msg.obj;
                // Update results are not reported back; only a transport exception carried in the
                // response is logged.
                final VdoApiResponse response = httpClient.execute(pr.url, HttpMethod.PATCH, headers, pr.body);
                if (response.getException() != null) {
                    Log.getStackTraceString(response.getException());
                }
                return true;
            }
        }
        // Returning false lets the Handler fall back to its own handleMessage.
        return false;
    }

    /**
     * Holder carried as Message.obj; callback is null for update requests.
     */
    public static class PendingRequest {
        public final URL url;
        public final String body;
        public final SessionUtils.SessionCallback callback;

        public PendingRequest(URL url, String body, SessionUtils.SessionCallback callback) {
            this.url = url;
            this.body = body;
            this.callback = callback;
        }
    }
}
