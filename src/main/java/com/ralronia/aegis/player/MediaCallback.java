package com.ralronia.aegis.player;

import com.ralronia.aegis.media.PlayerOption;

/**
 * Keeps the loaded media's player option on its view; audio-only media show their first poster as
 * album art.
 */
public class MediaCallback implements PlayerCallbacks {
    public final VdoPlayerView view;

    public MediaCallback(VdoPlayerView view) {
        this.view = view;
    }

    @Override
    public void setPlayerOption(PlayerOption playerOption) {
        view.playerOption = playerOption;
        if (playerOption.audioOnly && playerOption.posters != null && !playerOption.posters.isEmpty()) {
            view.setAlbumArt(playerOption.posters.get(0).url, null);
        }
    }
}
