/*
 * Relays receiver volume-change events to the owning cast controller, which redraws its volumizer.
 */
package com.ralronia.aegis.cast.internal.volume;

import com.google.android.gms.cast.Cast;

/**
 * {@link Cast.Listener} implementation for a {@link CastSessionVolumeController}
 */
public final class CastVolumeListener extends Cast.Listener {

    public final CastSessionVolumeController owner;

    public CastVolumeListener(CastSessionVolumeController owner) {
        this.owner = owner;
    }

    /**
     * Re-reads the level as whole steps out of MAX (20); a disconnected session shows 0.
     */
    @Override
    public void onVolumeChanged() {
        // max volume = 20
        owner.volumizer.setProgressAndMax(owner.getVolume(), owner.MAX);
    }
}
