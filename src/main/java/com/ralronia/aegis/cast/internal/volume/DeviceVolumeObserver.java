/*
 * Copies the device music-stream volume and its maximum into the owning controller's volumizer
 * whenever the system settings it is registered for change, so hardware volume keys move the seek
 * bar.
 */
package com.ralronia.aegis.cast.internal.volume;

import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

/**
 * {@link ContentObserver} implementation to respond to Device volume keys
 */
public final class DeviceVolumeObserver extends ContentObserver {

    public final DeviceVolumeController owner;

    public DeviceVolumeObserver(DeviceVolumeController owner, Handler handler) {
        // Change callbacks run on this handler, which the controller builds on the main looper.
        super(handler);
        this.owner = owner;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        int currentVolume = owner.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = owner.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        owner.volumizer.setProgressAndMax(currentVolume, maxVolume);
    }
}
