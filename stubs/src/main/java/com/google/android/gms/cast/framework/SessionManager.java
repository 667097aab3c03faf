// Stand-in for the Cast framework's SessionManager (play-services-cast-framework): starts and ends
// the session with the stand-in receiver that CastContext knows of, and tells its listeners.
// startSession(intent) connects to that receiver (there is no route chooser here); with no
// receiver there the start fails with NETWORK_ERROR.
package com.google.android.gms.cast.framework;

import android.content.Intent;

import java.util.concurrent.CopyOnWriteArrayList;

public class SessionManager {
    /** The error a start reports when no receiver is there (CommonStatusCodes.NETWORK_ERROR). */
    public static final int NETWORK_ERROR = 7;

    private final CastContext castContext;
    private final CopyOnWriteArrayList<SessionManagerListener<? extends Session>> listeners = new CopyOnWriteArrayList<>();
    private CastSession current;
    private int sessionCount;

    SessionManager(CastContext castContext) {
        this.castContext = castContext;
    }

    public CastSession getCurrentCastSession() { return current; }

    public Session getCurrentSession() { return current; }

    public void addSessionManagerListener(SessionManagerListener<Session> listener) { listeners.add(listener); }

    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> type) {
        listeners.add(listener);
    }

    public void removeSessionManagerListener(SessionManagerListener<Session> listener) { listeners.remove(listener); }

    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> type) {
        listeners.remove(listener);
    }

    /** Connects to the receiver that is there; a running session is kept. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void startSession(Intent intent) {
        if (current != null) {
            return;
        }
        CastSession session = new CastSession("standin-session-" + (++sessionCount), castContext.device);
        for (SessionManagerListener listener : listeners) {
            listener.onSessionStarting(session);
        }
        if (castContext.device == null) {
            for (SessionManagerListener listener : listeners) {
                listener.onSessionStartFailed(session, NETWORK_ERROR);
            }
            return;
        }
        session.connected = true;
        current = session;
        castContext.updateCastState();
        for (SessionManagerListener listener : listeners) {
            listener.onSessionStarted(session, session.getSessionId());
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void endCurrentSession(boolean stopCasting) {
        CastSession session = current;
        if (session == null) {
            return;
        }
        for (SessionManagerListener listener : listeners) {
            listener.onSessionEnding(session);
        }
        if (stopCasting && session.getRemoteMediaClient() != null) {
            session.getRemoteMediaClient().stop();
        }
        session.connected = false;
        current = null;
        castContext.updateCastState();
        for (SessionManagerListener listener : listeners) {
            listener.onSessionEnded(session, 0);
        }
    }
}
