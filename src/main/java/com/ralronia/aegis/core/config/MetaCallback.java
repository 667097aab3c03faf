package com.ralronia.aegis.core.config;

import com.ralronia.aegis.core.http.ResponseListener;

import java.io.IOException;

/**
 * Forwards each outcome to the owner's callback handler, which runs on the thread that called
 * start.
 */
class MetaCallback implements ResponseListener {
    public final MetaFetcher owner;
    public final long startTime;

    public MetaCallback(MetaFetcher owner, long startTime) {
        this.owner = owner;
        this.startTime = startTime;
    }

    @Override
    public void onSuccess(int responseCode, String responseMessage) {
        // Measured from just before enqueue. Example: started at 1000 ms and answered at 1250 ms
        // gives 250.
        long rtt = System.currentTimeMillis() - startTime;
        owner.callbackHandler.post(new androidx.media3.exoplayer.video.i(owner, responseCode, responseMessage, rtt));
    }

    @Override
    public void onFailure(IOException e) {
        // The address is read when the failure arrives, so a start call in between reports the
        // newer url.
        String addr = owner.url;
        owner.callbackHandler.post(new androidx.media3.common.util.f(owner, addr, 25, e.getMessage()));
        // Two tasks are posted for one failure and run in this order.
        owner.callbackHandler.post(new com.google.android.datatransport.runtime.scheduling.jobscheduling.b_2(owner, -1, null, e));
    }

    @Override
    public void onHttpError(int responseCode, String responseMessage) {
        owner.callbackHandler.post(new com.google.android.datatransport.runtime.scheduling.jobscheduling.b_2(owner, responseCode, responseMessage, null));
    }
}
