package com.ralronia.aegis.cast.internal.volume;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

/**
 * {@link VolumeController} implementation to control device volume locally
 */
public final class DeviceVolumeController extends VolumeController {

    public final AudioManager audioManager;
    public final Context context;
    public final DeviceVolumeObserver observer;

    /**
     * Basic constructor
     * @param context   required by the system to retrieve the {@link AudioManager}, and to
     *                  listen to volume change events
     * @param volumizer an instance of a {@link SeekBarCastAwareVolumizer} to link with
     */
    public DeviceVolumeController(Context context, SeekBarCastAwareVolumizer volumizer) {
        super(volumizer);
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The observer is delivered on the main thread, where the volumizer is updated.
        Handler handler = new Handler(Looper.getMainLooper());
        observer = new DeviceVolumeObserver(this, handler);
    }

    @Override
    public void setVolume(int newVolume) {
        // newVolume is on the STREAM_MUSIC scale, 0 to getStreamMaxVolume, not the cast 0..20
        // scale; FLAG_PLAY_SOUND plays feedback.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, AudioManager.FLAG_PLAY_SOUND);
    }

    @Override
    public void startListening() {
        // set the initial state of the volumizer
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The observer is registered on the application context's resolver, and stopListening must
        // use the same one.
        volumizer.setProgressAndMax(currentVolume, maxVolume);

        // register a system volume listener to sync with subsequent volume changes while the volumizer is active
        //noinspection ConstantConditions
        context.getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, observer);
    }

    /**
     * Unregisters the same observer instance that startListening registered.
     */
    @Override
    public void stopListening() {
        //noinspection ConstantConditions
        context.getApplicationContext().getContentResolver().unregisterContentObserver(observer);
    }
}
