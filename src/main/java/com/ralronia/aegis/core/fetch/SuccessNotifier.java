package com.ralronia.aegis.core.fetch;

/**
 * The type Success notifier.
 */
class SuccessNotifier implements Runnable {

    public final HttpFetcher owner;

    public final String body;

    /**
     * Instantiates a new Success notifier.
     *
     * @param owner             the owner
     * @param httpStatusCode    the http status code
     * @param responseContentIn the response content in
     */
    public SuccessNotifier(HttpFetcher owner, int httpStatusCode, String responseContentIn) {
        this.owner = owner;
        this.body = responseContentIn;
    }

    @Override
    public void run() {
        // Takes the lock of the fetcher that load was called on, like load, and drops the result
        // once that fetcher's callback is cleared.
        synchronized (owner.loader) {
            if (owner.loader.callback != null) {
                owner.callback.onSuccess(owner.tag, body);
            }
        }
    }
}
