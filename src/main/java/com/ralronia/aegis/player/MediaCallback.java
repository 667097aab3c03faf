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
        if (playerOption.getAudioOnly() && playerOption.getPosters() != null && !playerOption.getPosters().isEmpty()) {
            view.setAlbumArt(playerOption.getPosters().get(0).getUrl(), null);
        }
    }
}
