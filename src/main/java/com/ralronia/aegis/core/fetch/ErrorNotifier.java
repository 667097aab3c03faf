package com.ralronia.aegis.core.fetch;

/**
 * The type Error notifier.
 */
class ErrorNotifier implements Runnable {
    public final HttpFetcher owner;

    public final String body;

    public final Throwable error;

    public final int statusCode;

    /**
     * Instantiates a new Error notifier.
     *
     * @param owner the load whose callback gets the error, with its tag
     */
    public ErrorNotifier(HttpFetcher owner, int statusCode, String body, Throwable error) {
        this.owner = owner;
        this.statusCode = statusCode;
        this.body = body;
        this.error = error;
    }

    @Override
    public void run() {
        // Delivers with this load's tag and callback, under the lock of the fetcher that load was
        // called on; once that fetcher's callback is cleared, the error is dropped.
        synchronized (owner.loader) {
            if (owner.loader.callback != null) {
                owner.callback.onError(body, error, statusCode, owner.tag);
            }
        }
    }
}
