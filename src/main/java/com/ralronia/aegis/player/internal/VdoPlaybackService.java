/*
 * Media3 library service that owns one playback session per service instance: onCreate tags it
 * with a random id, gets the player and its owner from CmcdDefaults, and builds a
 * MediaLibrarySession around them. Every controller receives that single session. onDestroy, and
 * onTaskRemoved in one playback mode, release the defaults under the same id and then the session,
 * nulling each so a later pass skips it.
 */
package com.ralronia.aegis.player.internal;

import android.content.Intent;

import androidx.media3.session.MediaLibraryService;
import androidx.media3.session.MediaSession;

import com.ralronia.aegis.core.playback.CmcdDefaults;
import com.ralronia.aegis.core.playback.NotificationSessionCallback;
import com.ralronia.aegis.player.VdoPlayerSetting;

import java.util.UUID;

public class VdoPlaybackService extends MediaLibraryService implements MediaLibraryService.MediaLibrarySession.Callback {
    public CmcdDefaults cmcdDefaults;

    public MediaLibraryService.MediaLibrarySession librarySession = null;

    public String sessionId;

    @Override
    public final MediaLibraryService.MediaLibrarySession onGetSession(MediaSession.ControllerInfo controllerInfo) {
        return this.librarySession;
    }

    // A shrunk override with no public counterpart in media3's MediaLibraryService; kept as a plain
    // accessor.
    public final MediaLibraryService.MediaLibrarySession p() {
        return this.librarySession;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // The id is stored because release must receive the same id that create was given.
        String uuid = UUID.randomUUID().toString();
        this.sessionId = uuid;
        CmcdDefaults create = CmcdDefaults.create(getBaseContext(), uuid);
        this.cmcdDefaults = create;
        this.librarySession = new MediaLibraryService.MediaLibrarySession.Builder(this, create.player, new NotificationSessionCallback(create.owner)).build();
    }

    @Override // android.app.Service
    public final void onDestroy() {
        super.onDestroy();
        CmcdDefaults defaults = this.cmcdDefaults;
        // Null after onTaskRemoved has already released, which keeps the defaults and session from
        // being released twice.
        if (defaults != null) {
            defaults.release(getBaseContext(), this.sessionId);
        }
        this.cmcdDefaults = null;
        MediaSession session = this.librarySession;
        if (session != null) {
            session.release();
            this.librarySession = null;
        }
    }

    @Override // android.app.Service
    public final void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
        // Only the CONTINUE_PLAYBACK_ON_BACK_PRESS mode, compared by its string name, stops the
        // service and releases everything when the task is swiped away; in other modes nothing
        // here changes.
        if (this.cmcdDefaults.playbackMode.equals(VdoPlayerSetting.VdoPlaybackMode.CONTINUE_PLAYBACK_ON_BACK_PRESS.toString())) {
            stopSelf();
            CmcdDefaults defaults = this.cmcdDefaults;
            if (defaults != null) {
                defaults.release(getBaseContext(), this.sessionId);
            }
            this.cmcdDefaults = null;
            MediaSession session = this.librarySession;
            if (session != null) {
                session.release();
                this.librarySession = null;
            }
        }
    }
}
