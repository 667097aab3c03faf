/*
 * Process-wide map from a media id and offline flag pair to its analytics session, created lazily
 * with double-checked locking on a volatile field.
 */
package com.ralronia.aegis.core.session;

import android.util.Pair;

import java.util.concurrent.ConcurrentHashMap;

public class SessionCache {
    public ConcurrentHashMap<Pair, AnalyticsSession> sessions;
    public static volatile SessionCache instance;
    public static SessionCache getInstance() {
        if (instance == null) {
            synchronized (SessionCache.class) {
                if (instance == null) {
                    SessionCache cache = new SessionCache();
                    cache.sessions = new ConcurrentHashMap<>();
                    instance = cache;
                }
            }
        }
        return instance;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    public final AnalyticsSession getSession(String mediaId, boolean isOffline) {
        // android.util.Pair compares both members by equality, so a newly built pair finds the
        // stored key.
        final Pair<String, Boolean> key = new Pair<>(mediaId, isOffline);
        if (this.sessions.containsKey(key)) {
            return this.sessions.get(key);
        }
        return null;
    }

    /**
     * Ends the session first, then removes every key with its media id, so online and offline
     * entries both go; ConcurrentHashMap allows removal while iterating its key set.
     */
    public final void removeSession(AnalyticsSession session) {
        String mediaId = session.mediaId;
        session.end();
        for (Pair k : this.sessions.keySet()) {
            if (k.first.equals(mediaId)){
                this.sessions.remove(k);
            }
        }
    }
}
