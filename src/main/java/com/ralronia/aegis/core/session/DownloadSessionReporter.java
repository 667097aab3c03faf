/*
 * Download variant of the session reporter. It passes no system specs and the online flag to the
 * parent and keeps the offline store, request and asset id. It also overrides initialize, so the
 * parent constructor builds the handler thread and a DummySender instead of requesting a session.
 */
package com.ralronia.aegis.core.session;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.ralronia.aegis.core.offline.OfflineStore;
import com.ralronia.aegis.offline.DownloadRequest;

import org.json.JSONObject;

public class DownloadSessionReporter extends SessionReporter {

    public final OfflineStore storage;
    public final DownloadRequest request;
    public final String assetId;

    public DownloadSessionReporter(Context context,
                                   JSONObject payload,
                                   String server,
                                   String platform,String appVersion,String viewerId,
                                   DownloadRequest request,
                                   String assetId) throws SessionException {
        super(context, payload, server, null, platform, appVersion, viewerId,false);
        this.storage = OfflineStore.getInstance(context);
        this.request = request;
        this.assetId = assetId;
        // Session setup is posted to the handler thread 50 ms later instead of calling
        // requestSession, once the fields that it reads are assigned.
        handler.postDelayed(new SessionInitTask(this), 50L);
    }

    /**
     * Runs from the parent constructor before this class's fields are set, so it must not read
     * them; it skips the parent's offline check and session request.
     */
    @Override
    public final void initialize() {
        thread = new HandlerThread("DefaultSH");
        thread.start();
        handler = new Handler(thread.getLooper());
        network = new DummySender();
    }
}
