/*
 * Transport for sending session metadata, requesting a session id through a callback, and closing.
 */
package com.ralronia.aegis.core.session;

import java.net.MalformedURLException;

interface SessionClient {
    void sendMeta(String meta, String sessionId) throws MalformedURLException;

    void requestSession(String sessionRequest, SessionUtils.SessionCallback callback) throws MalformedURLException;

    void close();
}
