/*
 * Extends the player contract with a release callback, three single-method listener interfaces and
 * an immutable bundle of preparation inputs. PlaybackSession.loadRequest receives that bundle and
 * reads its playback info string, flags, init parameters and optional download.
 */
package com.ralronia.aegis.core.playback;

import androidx.media3.exoplayer.offline.Download;

import com.ralronia.aegis.core.watermark.Annotation;
import com.ralronia.aegis.media.PlayerOption;
import com.ralronia.aegis.media.Track;
import com.ralronia.aegis.player.VdoInitParams;
import com.ralronia.aegis.player.VdoPlayer;

public interface PlayerEvents extends VdoPlayer {

    void onRelease();

    interface OptionListener {
        void onOptionSelected(PlayerOption option);
    }

    interface ProgressListener {
        /**
         * The position arrives as a float, while the duration is in whole seconds.
         */
        void onProgress(float second, int durationSeconds, int v);
    }

    interface TrackListener {
        void onTracksChanged(Annotation[] trackGroups);
    }

    @SuppressWarnings("unused")
    class PrepareParams {
        public final VdoInitParams initParams;
        public final String playbackInfo, title, label, subtitle;
        public final int mode;
        public final boolean autoStart, muted, offline;
        public final float volume;
        public final Track[] tracks;
        public final Download download;
        public final PlaybackFlags state;
        public final String language, region;

        public PrepareParams(VdoInitParams initParams, String pbInfo, int mode, String title, Track[] tracks,
                             String label, String subtitle, Download download,
                             PlaybackFlags state, float volume, boolean muted, boolean offline,
                             String language, String region, boolean autoStart) {
            this.initParams = initParams;
            this.playbackInfo = pbInfo;
            this.mode = mode;
            this.title = title;
            this.tracks = tracks;
            this.label = label;
            this.offline = offline;
            this.subtitle = subtitle;
            this.download = download;
            this.state = state;
            this.volume = volume;
            this.muted = muted;
            this.language = language;
            this.region = region;
            this.autoStart = autoStart;
        }
    }
}
