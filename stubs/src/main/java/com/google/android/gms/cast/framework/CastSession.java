// Stand-in for the Cast framework's CastSession (play-services-cast-framework): the session with
// a stand-in receiver. It keeps the receiver's volume (0..1) and tells its Cast.Listeners when it
// changes; its RemoteMediaClient keeps the loaded media.
package com.google.android.gms.cast.framework;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

public class CastSession extends Session {
    private final CastDevice device;
    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();
    private final CopyOnWriteArrayList<Cast.Listener> castListeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private double volume = 1.0;

    CastSession(String sessionId, CastDevice device) {
        super(sessionId);
        this.device = device;
    }

    public CastDevice getCastDevice() { return device; }

    public RemoteMediaClient getRemoteMediaClient() { return connected ? remoteMediaClient : null; }

    public double getVolume() { return volume; }

    /** The receiver takes levels in 0..1; its listeners hear of the change on the main thread. */
    public void setVolume(double level) throws IOException {
        if (!connected) {
            throw new IOException("Not connected to a receiver");
        }
        volume = Math.max(0.0, Math.min(1.0, level));
        handler.post(() -> {
            for (Cast.Listener listener : castListeners) {
                listener.onVolumeChanged();
            }
        });
    }

    public void addCastListener(Cast.Listener listener) { castListeners.add(listener); }

    public void removeCastListener(Cast.Listener listener) { castListeners.remove(listener); }
}
