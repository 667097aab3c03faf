/*
 * Receives the ApiClient result of one meta request and relays it to the owning MetaFetcher's
 * listener on that fetcher's callback thread. Each relay locks the owner and rechecks the
 * listener, so a stop that runs in between silences late results.
 */
package com.ralronia.aegis.core.config;

import com.ralronia.aegis.core.http.ResponseListener;

import java.io.IOException;

class MetaCallback implements ResponseListener {
    public final MetaFetcher owner;
    public final long startTime;

    public MetaCallback(MetaFetcher owner, long startTime) {
        this.owner = owner;
        this.startTime = startTime;
    }

    @Override
    public void onSuccess(int responseCode, String responseMessage) {
        // Round-trip time is measured here on the response thread, before posting, so any queue
        // delay on the callback looper is not counted.
        long rtt = System.currentTimeMillis() - startTime;
        owner.callbackHandler.post(() -> {
            synchronized (owner) {
                if (owner.listener != null) owner.listener.onTimed(responseMessage, rtt, owner.url, owner.language);
            }
        });
    }

    @Override
    public void onFailure(IOException e) {
        // The address is read when the failure arrives, while deliverError reads owner.url only
        // when it runs.
        String addr = owner.url;
        owner.callbackHandler.post(() -> {
            synchronized (owner) {
                if (owner.listener != null) owner.listener.onResult(addr, e.getMessage());
            }
        });
        owner.callbackHandler.post(() -> deliverError(-1, null, e));
    }

    @Override
    public void onHttpError(int responseCode, String responseMessage) {
        owner.callbackHandler.post(() -> deliverError(responseCode, responseMessage, null));
    }

    /** The error body (or null), the status (-1 for an I/O failure) and the meta address. */
    private void deliverError(int statusCode, String message, Throwable error) {
        synchronized (owner) {
            if (owner.listener != null) owner.listener.onError(message, statusCode, owner.url, error);
        }
    }
}
