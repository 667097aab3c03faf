package com.ralronia.aegis.core.playback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.PlaybackStatsListener;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;

import com.ralronia.aegis.core.cache.CacheFactoryHolder;
import com.ralronia.aegis.core.offline.OfflineStore;
import com.ralronia.aegis.player.VdoPlayerSetting;

/**
 * The media3 player that the SDK plays on, built with its CMCD settings, load error policy and
 * Widevine session provider, and the stats reporter that listens to it. VdoPlayerView takes the
 * shared one from getInstance; VdoPlaybackService creates its own and releases it.
 */
public final class CmcdDefaults {
    public static CmcdDefaults instance;
    /** The item whose media id the H6 source gives the items it builds. */
    public static MediaItem config = MediaItem.EMPTY;

    public final ExoPlayer player;
    public final PlaybackStatsReporter owner;
    public final String playbackMode;
    public OfflineStore offlineStore;

    private CmcdDefaults(Context context) {
        DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(context)
                .setDrmSessionManagerProvider(new DrmSessionProvider(context))
                .setLoadErrorHandlingPolicy(new LoadErrorPolicy())
                .setCmcdConfigurationFactory(new CmcdConfigFactory());
        if (CacheFactoryHolder.factory != null) {
            // Set by VdoPreCacheManager: media is read through its cache.
            mediaSourceFactory.setDataSourceFactory(CacheFactoryHolder.factory);
        }
        player = new ExoPlayer.Builder(context).setMediaSourceFactory(mediaSourceFactory).build();
        offlineStore = OfflineStore.getInstance(context);
        PlaybackStatsReporter[] reporter = new PlaybackStatsReporter[1];
        PlaybackStatsListener statsListener = new PlaybackStatsListener(true,
                (eventTime, stats) -> reporter[0].onPlaybackStatsReady(eventTime, stats));
        reporter[0] = new PlaybackStatsReporter(context, player, offlineStore, statsListener);
        owner = reporter[0];
        player.addListener(owner);
        player.addAnalyticsListener(owner);
        playbackMode = context.getSharedPreferences("com_ralronia_aegis_setting", Context.MODE_PRIVATE)
                .getString("VDO_PLAYING_PLAYBACK_MODE", VdoPlayerSetting.VdoPlaybackMode.DEFAULT.toString());
    }

    /** The shared player for a player view, created on first use. */
    public static synchronized CmcdDefaults getInstance(Context context, String viewId) {
        if (instance == null) {
            instance = new CmcdDefaults(context.getApplicationContext());
        }
        return instance;
    }

    /** A player of its own, for the playback service with this session id. */
    public static CmcdDefaults create(Context context, String sessionId) {
        return new CmcdDefaults(context.getApplicationContext());
    }

    /**
     * Releases the reporter and the player, and then clears the manifest files and the cached
     * media details on the main thread.
     */
    public void release(Context context, String sessionId) {
        owner.release();
        player.release();
        synchronized (CmcdDefaults.class) {
            if (instance == this) {
                instance = null;
            }
        }
        new Handler(Looper.getMainLooper()).post(new EventTask(this, context, 9));
    }
}
