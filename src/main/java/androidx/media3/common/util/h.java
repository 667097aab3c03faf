/*
 * Thread factory whose every thread runs the given task under the fixed name
 * "ExoPlayer:AudioTrackReleaseThread".
 */
package androidx.media3.common.util;

import java.util.concurrent.ThreadFactory;

public final class h implements ThreadFactory {
    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable r) {
        int utilRead = Util.SDK_INT;
        return new Thread(r, "ExoPlayer:AudioTrackReleaseThread");
    }
}
