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
     * @param owner golden source for notification callback, and a tag is shared
     */
    public ErrorNotifier(HttpFetcher owner, int statusCode, String body, Throwable error) {
        this.owner = owner;
        this.statusCode = statusCode;
        this.body = body;
        this.error = error;
    }

    @Override
    public void run() {
        // Reads tag and callback under the fetcher lock at run time, so a later load's values
        // apply.
        synchronized (owner) {
            if (owner.callback != null) {
                owner.callback.onError(body, error, statusCode, owner.tag);
            }
        }
    }
}
