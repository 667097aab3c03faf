package com.ralronia.aegis.player;

import com.ralronia.aegis.media.ErrorDescription;

/**
 * A view or fragment that hosts a {@link VdoPlayer}: it is initialized with an
 * {@link InitializationListener}, which is told once the player is ready or could not be made.
 */
public interface PlayerHost {

    /**
     * Returns the hosted player.
     *
     * @throws PlayerHostNotReadyException when no player is attached yet
     */
    VdoPlayer getPlayer() throws PlayerHostNotReadyException;

    /**
     * Callbacks of a player host's initialization.
     */
    interface InitializationListener {

        /** The player is created and can be loaded. */
        void onInitializationSuccess(PlayerHost playerHost, VdoPlayer player, boolean restored);

        /** The player could not be created. */
        void onInitializationFailure(PlayerHost playerHost, ErrorDescription errorDescription);

        /** The player was released and can't be used anymore. */
        void onPlayerReleased();

        /** The host's player is attached and prepared. */
        default void onPlayerReady(PlayerHost playerHost, VdoPlayer player, boolean isAudio) {
        }

        /** Another host became the active one. */
        default void onPlayerInactive() {
        }
    }

    /**
     * Thrown when the player is asked for before the host has one.
     */
    class PlayerHostNotReadyException extends Exception {
        public PlayerHostNotReadyException() {
            super("Player is not ready");
        }
    }
}
