// Stand-in for the Cast framework's Session (play-services-cast-framework): a connection to a
// receiver, with only the members the project calls.
package com.google.android.gms.cast.framework;

public abstract class Session {
    private final String sessionId;
    boolean connected;

    Session(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() { return sessionId; }

    public boolean isConnected() { return connected; }
}
