/*
 * Runs one of two jobs, chosen by which constructor built the task. Mode 0 takes the stream type
 * chosen for a LoadSpecPreparer and gathers the resume state, playback speed and key data into a
 * PrepareParams. If the PlayerDelegate is still unpacked and on the same session, it then builds
 * the matching VdoExoPlayerBase and starts loading, possibly after checking the device's ADB
 * setting. Mode 1 searches subtitle cues: it reads a WebVTT file once per URL, caches it in the
 * player's sessionMap, and posts the matching cues or the failure to the main looper as EventTask
 * objects.
 */
package com.ralronia.aegis.core.playback;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.media3.common.Player;

import com.ralronia.aegis.core.session.AnalyticsSession;
import com.ralronia.aegis.core.config.ErrorMessages;
import com.ralronia.aegis.core.config.MediaMetadata2;
import com.ralronia.aegis.core.config.PlayerOptions;
import com.ralronia.aegis.core.instance.SharedInstance;
import com.ralronia.aegis.core.device.AdbWatcher;
import com.ralronia.aegis.core.model3.ItemList;
import com.ralronia.aegis.core.util.PlaybackUtils;
import com.ralronia.aegis.media.PlayerOption;
import com.ralronia.aegis.media.Track;
import com.ralronia.aegis.player.PlaybackState;
import com.ralronia.aegis.player.PlayerHolder;
import com.ralronia.aegis.player.VdoInitParams;
import com.ralronia.aegis.player.VdoPlayer;
import com.ralronia.aegis.player.internal.subtitle.SubtitleCue;
import com.ralronia.aegis.player.internal.subtitle.SubtitleSearchListener;
import com.ralronia.aegis.player.internal.subtitle.WebVttParser;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;

public final class PlaybackTask implements Runnable {
    /**
     * Set only by the constructors: 0 prepares playback and 1 searches subtitles.
     */
    public final int mode;
    public final Object owner;
    public final Object source;
    /**
     * Holds the DRM token in mode 0 and the subtitle URL in mode 1; query holds the DSS metadata
     * in mode 0 and the search text in mode 1.
     */
    public final String url;
    public final String query;

    public PlaybackTask(LoadSpecPreparer owner, StreamType format, String drmToken, String dssMeta) {
        mode = 0;
        this.owner = owner;
        this.source = format;
        this.url = drmToken;
        this.query = dssMeta;
    }

    public PlaybackTask(VdoExoPlayerBase owner, String url, SubtitleSearchListener source, String query) {
        mode = 1;
        this.owner = owner;
        this.url = url;
        this.source = source;
        this.query = query;
    }

    @Override
    public final void run() {

        int mode = this.mode;
        String drmToken = this.url;
        String dssMeta = this.query;

        switch (mode) {
            case 0: {
                LoadSpecPreparer owner = (LoadSpecPreparer) this.owner;
                StreamType format = (StreamType) this.source;
                if (owner.released) {
                    // released in the meantime
                    return;
                }
                VdoInitParams initParams = owner.initParams;
                // When annotations are not cached, the chosen tech name is sent to the analytics
                // session as a warning, and any failure there is ignored.
                if (!owner.cacheAnnotations) {
                    try {
                        AnalyticsSession session = owner.session;
                        String id = format.getTechName();
                        if (session != null) {
                            session.onWarning(id);
                        }
                    } catch (Exception e) {
                        char[] hexChars = PlaybackUtils.HEX_DIGITS;
                    }
                }
                PlayerOption playerOption = null;
                String integrityCloudId = null;

                // If the metadata conversion fails, playerOption and integrityCloudId stay null,
                // which also skips the saved-speed lookup below.
                try {
                    playerOption =  owner.metaInfo.toPlayerOption(initParams.licenseToken,
                            initParams.extraParams, "", null);
                    integrityCloudId = owner.metaInfo.metadataTable.getIntegrityCloudId();
                } catch (Exception e) {
                    char[] hexChars = PlaybackUtils.HEX_DIGITS;
                }

                // The defaults apply to a fresh start: position 0, speed 1, and captions taken
                // from autoplayEnabled. A saved PlaybackState replaces all of them.
                int seekPosition = 0;
                String stateTag = null;
                Track[] playbackTracks = null;
                float playbackSpeed = 1f;
                boolean captionsEnabled = initParams.autoplayEnabled;
                PlaybackState stateSnapshot = owner.playbackState;
                if (stateSnapshot != null) {
                    seekPosition = (int) stateSnapshot.position;
                    stateTag = stateSnapshot.tag;
                    playbackTracks = stateSnapshot.tracks;
                    playbackSpeed = stateSnapshot.playbackSpeed;
                    captionsEnabled = stateSnapshot.captionsEnabled;
                } else if (playerOption != null) {
                    PlayerOptions options = Objects.requireNonNull(playerOption.getPlayerConfig()).getOptions();
                    boolean conserveSpeed = Boolean.TRUE.equals(options.getConserveSpeedAcrossSession());
                    if (conserveSpeed) {
                        SharedInstance.getInstance();
                        // speed saved by the previous session
                        float lastPlaybackSpeed = owner.context
                                .getSharedPreferences("com_ralronia_aegis_session", 0)
                                .getFloat("speed", 1f);
                        // 1023 serves as a start value larger than any real gap. Example: a saved
                        // 1.3 against options 1.0, 1.25 and 1.5 gives gaps 0.3, 0.05 and 0.2, so
                        // 1.25 is chosen. On a tie the earlier option stays, because the test is
                        // strict.
                        double minDiff = 1023;
                        // pick the offered speed closest to the saved one
                        for (Object speedValue : options.getPlaybackSpeedOptions()) {
                            // Each option must be a Double, or the cast throws.
                            double speedOption = (Double) speedValue;
                            if (Math.abs(speedOption - lastPlaybackSpeed) < minDiff) {
                                playbackSpeed = (float) speedOption;
                                minDiff = Math.abs(speedOption - lastPlaybackSpeed);
                            }
                        }
                    }
                }

                String initializationData = null;
                // Key data is built only for DASH while the flags are playable: from the
                // OfflineStore and license token when online, or from the download when offline.
                if (StreamType.DASH.equals(format) && owner.flags.isPlayable()) {
                    try {
                        initializationData = (owner.download == null) ?
                                LoadSpecPreparer.buildSessionKeyJson(owner.dbHelper, initParams.licenseToken) :
                                owner.buildOfflineKeyJson();
                    } catch (JSONException | SQLiteException | IllegalStateException e) {
                        RequestError error = new RequestError(e.getClass().getSimpleName(), -1, null,
                                e.getMessage());
                        owner.reportError(new ErrorResult(6102,
                                ErrorMessages.getMessage(6102), error));
                        return;
                    }
                }

                // The final flag marks an open-URL stream.
                PlayerEvents.PrepareParams request = new PlayerEvents.PrepareParams(initParams, drmToken, seekPosition, stateTag, playbackTracks, dssMeta,
                        initializationData, owner.download, owner.flags, playbackSpeed, captionsEnabled,
                        owner.cacheAnnotations, owner.mediaId, integrityCloudId,
                        StreamType.OPEN_URL.equals(format));

                PlayerDelegate parent = owner.parent;
                Object token = owner.callbackTag;
                AnalyticsSession sessionBeats = owner.session;

                Player player = parent.player;
                parent.usageLogger.recordUsage();


                // The request is applied only if the delegate is unpacked and its current session
                // is the very object this preparer was tagged with; if a newer session has
                // replaced it, this run does nothing.
                if (parent.state == PlayerDelegate.DelegateState.UNPACKED && parent.session != null) {
                    if (parent.session == token) {
                        parent.session.request = request;
                        parent.session.cacheHandle = format;
                        parent.session.eventSink = sessionBeats;
                        // The analytics session is published through liveStatus before any player
                        // is built.
                        parent.liveStatus.setValue(sessionBeats);
                        PlayerDelegate.Session2 active = parent.session;
                        Context context = parent.context;
                        // Without a container, no player implementation is created, but the
                        // readiness notice below can still run.
                        if (parent.container != null) {
                            // DASH maps to PlaybackSource, HLSE to HlsSource, H6 to
                            // PlaybackSession, and every other type, OPEN_URL included, to
                            // ProgressiveSource.
                            if (StreamType.DASH ==  active.cacheHandle) {
                                active.playerImpl = new PlaybackSource(context, player,
                                        parent.container.surfaceView, active.eventSink);
                            } else if (StreamType.HLSE == active.cacheHandle) {
                                active.playerImpl = new HlsSource(context, player,
                                        parent.container.surfaceView, active.eventSink);
                            } else if (StreamType.H6 == active.cacheHandle) {
                                active.playerImpl = new PlaybackSession(context, player,
                                        parent.container.surfaceView, active.eventSink);
                            } else {
                                active.playerImpl = new ProgressiveSource(context, player,
                                        parent.container.surfaceView, active.eventSink);
                            }
                            VdoExoPlayerBase
                                    playerImpl = active.playerImpl;
                            // The delegate's shared references are handed to the new
                            // implementation.
                            playerImpl.videoSizeListenerRef = parent.outerRef;
                            playerImpl.textOutputRef = parent.playerRef;
                            playerImpl.sessionRef = parent.secondaryRef;
                            // Listeners already on the delegate are added to the implementation so
                            // they receive its events.
                            CopyOnWriteArraySet<VdoPlayer.PlaybackEventListener> callbacks = parent.listeners;
                            if (callbacks != null) {
                                for (VdoPlayer.PlaybackEventListener callback : callbacks) {
                                    playerImpl.addPlaybackEventListener(callback);
                                }
                            }
                            PlayerEvents.PrepareParams request1 =
                                    active.request;
                            // The implementation is marked unreleased and given the request before
                            // any of the load paths below runs.
                            playerImpl.released = false;
                            playerImpl.initRequest = request1;
                            boolean sourceCreated;
                            try {
                                // Parsing playbackInfo into MediaMetadata2 gates loading: if it
                                // throws, nothing below is started for this request.
                                playerImpl.mediaSource =
                                        new MediaMetadata2(
                                                request1.playbackInfo);
                                sourceCreated = true;
                            } catch (Exception e) {
                                sourceCreated = false;
                            }

                            if (sourceCreated) {
                                // Any existing watcher is detached and its pending run cancelled
                                // before a new one may be created.
                                if (playerImpl.progressTimer != null) {
                                    playerImpl.progressTimer.listener = null;
                                    playerImpl.progressTimer.handler.removeCallbacks(playerImpl.progressTimer);
                                }

                                // The ADB check applies only when seeking is disabled for this
                                // request; otherwise loading starts at once.
                                if (!request1.initParams.seekEnabled) {
                                    boolean isDebugBuild = false;

                                    // debug builds of the host app skip the ADB check
                                    if (playerImpl.context != null) {
                                        try {
                                            // Reads the static DEBUG field of the host package's
                                            // BuildConfig by reflection. If the class or field
                                            // cannot be read, the flag stays false and the check
                                            // runs.
                                            String pkg = playerImpl.context.getPackageName();
                                            String cls = pkg + ".BuildConfig";
                                            Class<?> clazz = Class.forName(cls);
                                            isDebugBuild = clazz.getField("DEBUG").getBoolean(null);
                                        } catch (Exception ignore) {
                                        }
                                    }

                                    if (!isDebugBuild) {
                                        playerImpl.progressTimer = new AdbWatcher(playerImpl.context);
                                        // ADB_ENABLED is read from the global settings with 0 as
                                        // the default; when it is on, onAdbEnabled runs in place
                                        // of loadRequest.
                                        boolean isAdbEnabled = Settings.Global.getInt(playerImpl.context.getContentResolver(),
                                                Settings.Global.ADB_ENABLED, 0) != 0;
                                        if (isAdbEnabled) {
                                            playerImpl.onAdbEnabled();
                                        } else {
                                            playerImpl.loadRequest(request1);
                                        }
                                        // In both cases the watcher gets playerImpl as its
                                        // listener and is posted on its own handler to run 3000 ms
                                        // later.
                                        AdbWatcher progressTimer = playerImpl.progressTimer;
                                        progressTimer.listener = playerImpl;
                                        progressTimer.handler.postDelayed(playerImpl.progressTimer, 3000);
                                    } else {
                                        playerImpl.loadRequest(request1);
                                    }
                                } else {
                                    playerImpl.loadRequest(request1);
                                }
                            }

                            active.playerImpl.getClass();
                        }
                        // If the shared player is already ready or buffering, the content source's
                        // view is told, with the flag taken from the content source's own player
                        // state.
                        if (player.getPlaybackState() == Player.STATE_READY || player.getPlaybackState() == Player.STATE_BUFFERING) {
                            PlayerHolder contentSource = parent.contentSource;
                            if (contentSource != null) {
                                int playbackState = contentSource.player.getPlaybackState();
                                boolean isReadyOrBuffering = playbackState == Player.STATE_READY || playbackState == Player.STATE_BUFFERING;
                                contentSource.view.notifyPlayerReady(isReadyOrBuffering);
                            }
                        }
                    }
                }
                return;
            }

            default: {
                // In this mode, drmToken holds the subtitle URL and dssMeta holds the search text.
                VdoExoPlayerBase player = (VdoExoPlayerBase) this.owner;
                SubtitleSearchListener listener = (SubtitleSearchListener) this.source;
                ArrayList searchResult = new ArrayList<>();

                // sessionMap caches parsed cues per URL, so a file is read and parsed only on its
                // first search; a key mapped to null yields no cues.
                if (!player.sessionMap.containsKey(drmToken)) {
                    ItemList cues;
                    try {

                        URL url;
                        if (drmToken.contains("https://") || drmToken.contains("http://"))
                        {
                            url = new URL(drmToken);
                        }
                        else
                        {
                            url = new URL(String.format("file://%s", drmToken));
                        }

                        // try-with-resources closes the stream whether or not parsing succeeds.
                        try (InputStream input = url.openStream()) {
                            cues = WebVttParser.parse(input);
                        }
                    } catch (Exception e) {
                        // Any read or parse failure is posted to the main looper as mode 7 with
                        // the listener, and nothing is cached, so the next search tries again.
                        String exceptionMsg = e.getMessage();
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new EventTask(e, listener, 7));
                        return;
                    }
                    searchResult.addAll(cues.items);
                    player.sessionMap.put(drmToken, cues);

                }else if(player.sessionMap.get(drmToken) != null) {
                    ItemList list = (ItemList) player.sessionMap.get(drmToken);
                    if(list != null) {
                        ItemList sub = list;

                        searchResult.addAll(sub.items);
                    }
                }

                List<SubtitleCue> matches = new ArrayList<>();

                for(Object item : searchResult) {
                    SubtitleCue subtitleCue = (SubtitleCue) item;

                    if(subtitleCue.getText() != null){

                        // Matching is a case-insensitive substring test: the query hello matches a
                        // cue reading Oh, Hello there, and cues without text never match.
                        if (subtitleCue.getText().toLowerCase().contains(dssMeta.toLowerCase())) {
                            matches.add(subtitleCue);
                        }
                    }
                }

                ArrayList<Object> captions = new ArrayList<>();
                for(SubtitleCue subtitleCue : matches) {
                    // Each result gets only the start, the end and a new copy of the lines list,
                    // so changing a result's lines leaves the cached cue untouched.
                    SubtitleCue s = new SubtitleCue();
                    s.startTime = subtitleCue.startTime;
                    s.endTime = subtitleCue.endTime;
                    s.lines = new ArrayList<>(subtitleCue.lines);
                    captions.add(s);
                }

                // The results, which may be empty, reach the listener on the main looper as an
                // EventTask in mode 8.
                new Handler(Looper.getMainLooper()).post(new EventTask(listener, captions, 8));

                break;
            }
        }
    }

}
