package com.ralronia.aegis.cast.internal.volume;

/**
 * An abstract class for controlling playback volume.
 * All {@code VolumeController} implementations actuate volume changes via the
 * assigned {@link SeekBarCastAwareVolumizer}.
 */
public abstract class VolumeController {

    /**
     * Shared with listeners and observers, which update it directly outside this class.
     */
    public final SeekBarCastAwareVolumizer volumizer;

    /**
     * Set volume level. Implementers should use it to do the actual volume change.
     */
    public abstract void setVolume(int newVolume);

    /**
     * Start repeatedly matching the volumizer with changing volume
     */
    public abstract void startListening();

    /**
     * Stop matching the volumizer with changing volume
     */
    public abstract void stopListening();

    /**
     * @param volumizer     the {@link SeekBarCastAwareVolumizer} based volume controller
     */
    public VolumeController(SeekBarCastAwareVolumizer volumizer) {
        // Every subclass reports volume through this one volumizer; it is fixed for the
        // controller's life.
        this.volumizer = volumizer;
    }

    /**
     * Shows a volume level out of max (the volumizer's seek bar).
     */
    public interface VolumeChangeListener {
        void setProgressAndMax(int progress, int max);
    }
}
