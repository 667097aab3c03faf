/*
 * Carries retry count and playback mode fields, and reads the saved playback mode name from
 * private shared preferences.
 */
package com.ralronia.aegis.core.playback;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralronia.aegis.player.VdoPlayerSetting;

public abstract class PlaybackSettings {
    public int retryCount;
    public VdoPlayerSetting.VdoPlaybackMode playbackMode;


    /**
     * Returns the stored mode as a string, or DEFAULT's toString when nothing was saved, so
     * callers must parse it back.
     */
    public static String loadPlaybackMode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com_ralronia_aegis_setting", Context.MODE_PRIVATE);
        return prefs.getString("VDO_PLAYING_PLAYBACK_MODE", VdoPlayerSetting.VdoPlaybackMode.DEFAULT.toString());
    }
}
