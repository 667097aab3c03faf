package com.ralronia.aegis.cast.internal.volume;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.common.internal.Preconditions;

import java.io.IOException;

/**
 * A {@link VolumeController} implementation for cast sessions
 */
public final class CastSessionVolumeController extends VolumeController {

    /**
     * Each step is 0.05 of the receiver level, so MAX steps of 20 reach 1.0, and step 10 sends
     * 0.5.
     */
    private static final double CAST_VOLUME_STEP = 0.05;
    static final int MAX = 20;   // number of steps for 1.0 volume

    public final CastSession session;
    public final CastVolumeListener listener;

    /**
     * @param session       a {@link CastSession} for which to manage playback volume
     * @param volumizer      a {@link SeekBarCastAwareVolumizer} to control playback volume on
     */
    public CastSessionVolumeController(CastSession session, SeekBarCastAwareVolumizer volumizer) {
        super(volumizer);
        this.session = session;
        // One listener per controller, so stopListening removes the same instance that
        // startListening added.
        this.listener = new CastVolumeListener(this);
    }

    /**
     * A step above MAX gives a level above 1.0, which is passed on unchanged.
     */
    @Override
    public void setVolume(int newVolume) {
        double newLevel = CAST_VOLUME_STEP * newVolume;  // in range of [0, 1]
        Preconditions.checkMainThread("Must be called from the main thread.");
        // only send the volume while the cast client is connected
        if (session.isConnected()) {
            if (Double.isInfinite(newLevel) || Double.isNaN(newLevel)) {
                throw new IllegalArgumentException("Volume cannot be " + newLevel);
            }
            try {
                session.setVolume(newLevel);
            } catch (IOException e) {
            }
        }
    }

    /**
     * Truncates to a step, so a level of 0.37 gives 7; returns 0 when the session is not
     * connected.
     */
    public int getVolume() {
        Preconditions.checkMainThread("Must be called from the main thread.");
        double currentLevel;  // in range of [0, 1]
        if (session.isConnected()) {
            currentLevel = session.getVolume();
        } else {
            currentLevel = 0.0;
        }
        return (int) (currentLevel/CAST_VOLUME_STEP);
    }

    /**
     * Set initial volume for the controller to change volume of, sync the media volume state
     * between this class and the volumizer by adding {@link CastVolumeListener} to the
     * session, to get called on any volume state changes on the receiver.
     */
    @Override
    public void startListening() {
        // start with current player progress
        int currentVolume = getVolume();
        volumizer.setProgressAndMax(currentVolume, MAX);

        // listen to volume changes on the receiver
        Preconditions.checkMainThread("Must be called from the main thread.");
        // Seeded above before adding the listener, so the volumizer shows a value before any
        // change arrives.
        session.addCastListener(listener);
    }

    @Override
    public void stopListening() {
        Preconditions.checkMainThread("Must be called from the main thread.");
        // Must run on the main thread, like the add in startListening.
        session.removeCastListener(listener);
    }
}
