package com.ralronia.aegis.cast;

/**
 * Told by {@link CastVdoPlayer} when a cast session's media client comes or goes (the player UI
 * switches between the local and the cast player on these).
 */
public interface CastSessionAvailabilityListener {
    void onCastSessionAvailable();

    void onCastSessionUnavailable();
}
