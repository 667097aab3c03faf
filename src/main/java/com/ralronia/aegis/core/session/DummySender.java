package com.ralronia.aegis.core.session;

/**
 * A SessionClient that sends nothing: download sessions take their id from the sessions table.
 */
class DummySender implements SessionClient {
    @Override
    public void sendMeta(String meta, String sessionId) {
    }

    @Override
    public void requestSession(String sessionRequest, SessionUtils.SessionCallback callback) {
    }

    @Override
    public void close() {
    }
}
