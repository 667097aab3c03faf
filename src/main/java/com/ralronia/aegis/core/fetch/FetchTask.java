package com.ralronia.aegis.core.fetch;

import android.util.Log;

/**
 * The {@code FetchTask} class runs the fetch of a {@link HttpFetcher}
 * on its worker thread and reports runtime failures through an {@link ErrorNotifier}.
 */
class FetchTask implements Runnable {

    public final HttpFetcher owner;

    public FetchTask(HttpFetcher fetcher) {
        this.owner = fetcher;
    }

    @Override
    public void run() {
        // Keeps runtime failures from leaving the worker thread and reports them as status -1 on
        // the callback thread.
        try {
            HttpFetcher.runFetch(owner);
        } catch (RuntimeException e) {
            Log.e("MF", Log.getStackTraceString(e));
            owner.callbackHandler.post(new ErrorNotifier(owner, -1, null, e));
        }
    }
}
