/*
 * Turns ExoPlayer callbacks into AnalyticsSession events (play and pause, buffering edges, end,
 * video size, codecs, DRM states). It also runs four self-rescheduling tasks on a main-looper
 * Handler: a 15 s status JSON push, a 5 s resume-position save, a 500 ms watched-second counter
 * and a 5 min PlaybackStats report. Reaching READY while the duration is still unknown resets the
 * counters and restarts those tasks, and a media item transition swaps in the session that
 * SessionCache returns for the new item. Callbacks, tasks and a local broadcast receiver share
 * state through public fields, and release() unregisters the receiver and removes the tasks.
 */
package com.ralronia.aegis.core.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.PlaybackStatsListener;
import androidx.media3.exoplayer.analytics.PlaybackStats;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;

import com.ralronia.aegis.core.model4.PlaybackConfig;
import com.ralronia.aegis.core.offline.OfflineStore;
import com.ralronia.aegis.core.session.AnalyticsSession;
import com.ralronia.aegis.core.session.SessionCache;
import com.ralronia.aegis.core.util.PlaybackUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaybackStatsReporter implements Player.Listener, AnalyticsListener, PlaybackStatsListener.Callback, Handler.Callback
{

    public Context context;
    public final ExoPlayer player;
    public final PlaybackStatsListener statsListener;
    public final OfflineStore eventLogger;
    public final Handler handler;

    public AnalyticsSession session = null;
    public MediaItem mediaItem = null;
    /**
     * Seconds played forward one at a time since the last reset, counting repeats; sent as "tp".
     */
    public long totalPlayed = 0;
    /**
     * Distinct seconds of the media played at least once; sent as "tc".
     */
    public long totalCovered = 0;
    /**
     * Playback second seen by the previous watchTimeTask tick.
     */
    public long lastSecond = 0;

    /**
     * Play count for each media second, indexed by second; it stays empty when the duration is
     * unknown or three hours or longer.
     */
    public int[] secondCounts = new int[0];
    /**
     * False until a READY state sees a known duration; while it is false, each READY resets the
     * counters and restarts the tasks.
     */
    public boolean durationKnown = false;

    /**
     * Set on READY and cleared on a non-initial IDLE or a media transition; statusState reports -1
     * while it is false.
     */
    public boolean playbackReady = false;
    public boolean isAdaptivePlayback;
    /**
     * Filled from the playback-data broadcast; getQuality casts its elements to Integer.
     */
    public Set availableBitrates;

    public PlaybackStatsReporter(Context context, ExoPlayer player, OfflineStore eventLogger, PlaybackStatsListener statsListener)
    {
        this.context = context;
        this.player = player;
        this.statsListener = statsListener;
        this.eventLogger = eventLogger;
        // player may be null. This constructor attaches only the PlaybackStatsListener to the
        // player.
        if (player != null)
            player.addAnalyticsListener(statsListener);
        // Every task is posted to this main-looper handler, and this object is its Callback for
        // plain messages.
        handler = new Handler(Looper.getMainLooper(), this);

        IntentFilter playbackDataFilter = new IntentFilter("action_playback_data");
        // Registered here and unregistered only in release().
        LocalBroadcastManager.getInstance(context).registerReceiver(playbackDataReceiver, playbackDataFilter);
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying)
    {
        final AnalyticsSession session = this.session;
        final String event = isPlaying ? "play" : "pause";
        if (session != null) session.addEvent(event, null);
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState)
    {
        // lastPlaybackState is -1 before any callback, so the player's first IDLE does nothing. A
        // later IDLE clears both flags so the next READY starts fresh.
        if (playbackState == Player.STATE_IDLE && lastPlaybackState != -1)
        {
            durationKnown = false;
            playbackReady = false;
        }
        else if (playbackState == Player.STATE_ENDED)
        {
            final AnalyticsSession session = this.session;
            if (session != null) session.addEvent("videoEnded", null);
        }
        else if (playbackState == Player.STATE_READY)
        {
            playbackReady = true;
            // If the duration is still TIME_UNSET, durationKnown stays false and the next READY
            // repeats this reset.
            if (!durationKnown)
            {
                if (player.getDuration() != C.TIME_UNSET)
                    durationKnown = true;
                handler.removeCallbacks(watchTimeTask);
                long duration = player.getDuration();
                // per-second coverage is only tracked for media shorter than three hours
                if (duration <= 0 || duration >= 3 * 60 * 60 * 1000)
                    duration = 0;
                secondCounts = new int[(int) TimeUnit.MILLISECONDS.toSeconds(duration)];
                Arrays.fill(secondCounts, 0);
                // The counters restart together with the array, so coverage refers to this item
                // only.
                totalPlayed = totalCovered = lastSecond = 0;

                // Each removeCallbacks before a post keeps a single chain per task. Watch time and
                // status start now, progress after 5 s, and stats after 300,000 ms (5 minutes).
                handler.post(watchTimeTask);

                handler.removeCallbacks(statusUpdateTask);
                handler.post(statusUpdateTask);

                handler.removeCallbacks(progressTask);
                handler.postDelayed(progressTask, 5 * 1000);

                handler.removeCallbacks(statsTask);
                handler.postDelayed(statsTask, 300000);
            }
        }

        // Buffer events fire on edges only, by comparing with the previous state; this is why
        // lastPlaybackState is updated last.
        if (lastPlaybackState != Player.STATE_BUFFERING && playbackState == Player.STATE_BUFFERING)
        {
            final AnalyticsSession session = this.session;
            if (session != null) session.addEvent("bufferStart", null);
        }
        if (lastPlaybackState == Player.STATE_BUFFERING && playbackState != Player.STATE_BUFFERING)
        {
            final AnalyticsSession session = this.session;
            if (session != null) session.addEvent("bufferStop", null);
        }
        lastPlaybackState = playbackState;
    }

    @Override
    public final void onMediaItemTransition(MediaItem mediaItem, int reason)
    {
        // Clearing both flags makes the next READY reset the counters and restart the tasks for
        // the new item.
        durationKnown = false;
        playbackReady = false;
        // Deletes the stored media_item_detail row of the item being left, keyed by its mediaId.
        if (this.mediaItem != null && !this.mediaItem.mediaId.isEmpty())
            eventLogger.deleteRows("media_item_detail", "media_Id = ?", new String[] {this.mediaItem.mediaId});
        // A null item stops the session's reporting but leaves the session and mediaItem fields
        // set.
        if (mediaItem == null) stopSession();
        if (mediaItem != null)
        {
            final String mediaId = mediaItem.mediaId;
            final PlaybackConfig offlineInfo = PlaybackUtils.buildOfflineInfo(mediaItem);
            // The item counts as offline only when an offline config exists and is enabled;
            // getSession receives that offline flag.
            final boolean isOnline = offlineInfo == null || !offlineInfo.enabled;
            final AnalyticsSession newSession = SessionCache.getInstance().getSession(mediaId, !isOnline);
            // When the cache returns the same session, nothing changes, including this.mediaItem.
            // Otherwise the previous offline file is marked deletable, the old session is stopped
            // and removed, and both fields switch to the new item.
            if (session != newSession)
            {
                if (this.mediaItem != null && this.mediaItem.localConfiguration != null)
                {
                    final PlaybackConfig prevOfflineInfo = PlaybackUtils.buildOfflineInfo(this.mediaItem);
                    if (prevOfflineInfo != null && prevOfflineInfo.enabled)
                        eventLogger.setCanDelete(prevOfflineInfo.url, true);
                }
                if (session != null)
                {
                    stopSession();
                    SessionCache.getInstance().removeSession(session);
                }
                session = newSession;
                this.mediaItem = mediaItem;
            }
        }
    }

    @Override
    public final void onPlayerError(PlaybackException error)
    {
        // Forwarded as a local broadcast with the exception as an extra; no session event is added
        // here.
        Intent intent = new Intent("action_vdo_playback_exception");
        intent.putExtra("vdo_playback_exception", error);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public final boolean handleMessage(Message message)
    {
        // Returning false lets Handler fall back to its own handleMessage. The tasks are posted
        // Runnables, not messages.
        return false;
    }

    @Override
    public final void onVideoSizeChanged(VideoSize videoSize)
    {
        String.format(Locale.US, "size: %d x %d (pr %f)", videoSize.width, videoSize.height, videoSize.pixelWidthHeightRatio);
        int w = videoSize.width;
        int h = videoSize.height;
        float pr = videoSize.pixelWidthHeightRatio;
        try
        {
            final AnalyticsSession session = this.session;
            if (session != null)
            {
                // Payload example: {"w":1920,"h":1080,"pr":1.0}, under the event name "vsize".
                JSONObject sizeJson = new JSONObject();
                sizeJson.put("w", w);
                sizeJson.put("h", h);
                sizeJson.put("pr", pr);
                session.addEvent("vsize", sizeJson.toString());
            }
        }
        catch (Exception e)
        {
            Log.getStackTraceString(e);
        }
    }

    /**
     * -1 means no state has been seen yet; onPlaybackStateChanged reads it for the IDLE check and
     * the buffering edges.
     */
    public int lastPlaybackState = -1;

    // Sends the player status to the session every 15 seconds
    public Runnable statusUpdateTask = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                final AnalyticsSession session = PlaybackStatsReporter.this.session;
                // This return still runs the finally block, so the 15 s chain keeps going while
                // there is no session.
                if (session == null) return;
                // The status JSON from buildStatusJson is handed to setSessionId.
                session.setSessionId(buildStatusJson());
            }
            catch (Exception e)
            {
                Log.getStackTraceString(e);
            }
            finally
            {
                handler.postDelayed(statusUpdateTask, 15 * 1000);
            }
        }
    };

    // Stores the resume position every 5 seconds
    public Runnable progressTask = new Runnable()
    {
        @Override
        public void run()
        {
            final OfflineStore logger = eventLogger;
            final ExoPlayer player = PlaybackStatsReporter.this.player;
            // These early returns skip the reschedule at the end, so the 5 s chain stops until the
            // next READY restarts it.
            if (player == null) return;
            if (mediaItem == null) return;
            PlaybackConfig info = PlaybackUtils.buildOfflineInfo(mediaItem);
            if (info == null)
            {
                return;
            }

            long position = player.getCurrentPosition();
            boolean testMode = info.initParams.autoplayEnabled;
            // Example: clipStartMs 60000 and a player position of 5000 store 65000.
            if (testMode) position = info.initParams.clipStartMs + player.getCurrentPosition();

            // Saved as a decimal string, and only when PlaybackUtils accepts the position for this
            // duration.
            if (PlaybackUtils.isResumablePosition(position, player.getDuration()))
                logger.updateAutoResume(mediaItem.mediaId, position + "");
            // While offline playback is enabled, each tick marks the file as not deletable;
            // release and item changes mark it deletable again.
            if (info.enabled) logger.setCanDelete(info.url, false);
            handler.postDelayed(progressTask, 5 * 1000);
        }
    };

    // Counts played and covered seconds every half second
    public Runnable watchTimeTask = new Runnable()
    {
        @Override
        public void run()
        {
            final ExoPlayer player = PlaybackStatsReporter.this.player;
            long elapsed = player.getCurrentPosition();
            int second = (int) TimeUnit.MILLISECONDS.toSeconds(elapsed);
            try
            {
                // Only a step of exactly one second counts, so pauses, the second half-second tick
                // and seeks add nothing. Example: lastSecond 41 and a position of 42,300 ms give
                // second 42, so totalPlayed goes up by one, and totalCovered also goes up if slot
                // 42 was still 0.
                if (second == lastSecond + 1)
                {
                    totalPlayed++;
                    // Seconds past the end of the array still raise totalPlayed but never
                    // totalCovered.
                    if (second < secondCounts.length)
                    {
                        int count = secondCounts[second];
                        if (count == 0)
                        {
                            secondCounts[second] = count + 1;
                            totalCovered++;
                        }
                        else secondCounts[second] = count + 1;
                        if (second > 0)
                        {
                            final AnalyticsSession session = PlaybackStatsReporter.this.session;
                            if (session != null) session.setStatus(second);
                        }
                    }
                }
            }
            catch (RuntimeException e)
            {
                Log.getStackTraceString(e);
            }
            finally
            {
                // The finally block always moves lastSecond to the current second, so after a
                // seek, counting resumes one second later.
                lastSecond = second;
            }

            // The totals are broadcast on every tick, even when they are unchanged.
            final Intent intent = new Intent("action_vdo_tc_tp");
            intent.putExtra("vdo_total_played", totalPlayed);
            intent.putExtra("vdo_total_covered", totalCovered);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            handler.postDelayed(watchTimeTask, 500);
        }
    };

    public final BroadcastReceiver playbackDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            if (intent == null || intent.getExtras() == null) return;

            // Each key updates its field only when it is present, so a broadcast may carry either
            // value alone.
            if (intent.getExtras().containsKey("is_adaptive_playback"))
                isAdaptivePlayback = intent.getBooleanExtra("is_adaptive_playback", false);
            if (intent.getExtras().containsKey("available_bitrate_set"))
                availableBitrates = (Set) intent.getSerializableExtra("available_bitrate_set");
        }
    };

    public final String buildStatusJson() throws JSONException
    {
        final AnalyticsSession session = this.session;
        final ExoPlayer player = this.player;
        // Buffered time ahead of the play position, clamped at zero. Example: buffered 42,800 ms
        // and position 40,000 ms give bl 2.
        long bufferValue = player == null ? 0 : player.getBufferedPosition() - player.getCurrentPosition();
        long bufferRemaining = bufferValue > 0 ? bufferValue : 0;

        int t = session == null ? 0 : session.elapsedMillis();
        int pt = player == null ? 0 : (int) (player.getCurrentPosition() / 1000);
        int bl = (int) (bufferRemaining / 1000);
        // st is -1 when not ready, 1 when ready with playWhenReady, 2 when ready and paused, and 3
        // when ended or when there is no player.
        int st = player == null ? 3 : statusState(playbackReady, player.getPlaybackState(), player.getPlayWhenReady());
        int tp = (int) totalPlayed;
        int tc = (int) totalCovered;
        // vo, is, bw, fs and the three focus flags are fixed values in this payload.
        double vo = 1f;
        boolean ib = player != null && player.getPlaybackState() == Player.STATE_BUFFERING;
        boolean is = false;
        int bw = 0;
        int fs = 0;

        boolean isInView = true;
        boolean isWindowInFocus = true;
        boolean isVideoInFocus = true;

        String qp = getQuality(isAdaptivePlayback, player.getVideoFormat(), availableBitrates);
        int qb = 0;
        if (player != null && player.getVideoFormat() != null)
            qb = player.getVideoFormat().bitrate;
        // Language of the selected text track, or an empty string.
        String cc = tryFindCurrentSubText(player);

        final JSONObject statusJson = new JSONObject();
        statusJson.put("t", t);
        statusJson.put("pt", pt);
        statusJson.put("bl", bl);
        statusJson.put("st", st);
        statusJson.put("tp", tp);
        statusJson.put("tc", tc);
        statusJson.put("vo", vo);
        statusJson.put("ib", ib);
        statusJson.put("is", is);
        statusJson.put("bw", bw);
        statusJson.put("fs", fs);
        statusJson.put("isInView", isInView);
        statusJson.put("isWindowInFocus", isWindowInFocus);
        statusJson.put("isVideoInFocus", isVideoInFocus);
        statusJson.put("qp", qp);
        statusJson.put("qb", qb);
        statusJson.put("cc", cc);

        return statusJson.toString();
    }

    private String getQuality(boolean isAdaptivePlayback, Format format1, Set availableBitrateSet)
    {
        String quality = "Auto";

        // Adaptive playback always reports "Auto", before the format or bitrates are checked.
        if (isAdaptivePlayback)
        {
            return quality;
        }

        // Without a format or a bitrate set, the label is an empty string.
        if (format1 != null && availableBitrateSet != null)
        {
            int currentBitrate = format1.bitrate;
            // A single available bitrate keeps "Auto". Otherwise the current bitrate is matched
            // against the set's min and max: {500000, 1000000, 2000000} with 1000000 gives
            // "Middle", and a bitrate outside the set also gives "Middle".
            if (availableBitrateSet.size() != 1)
            {
                if (((Integer) Collections.min(availableBitrateSet)).intValue() == currentBitrate)
                    quality = "Lowest";
                else if (((Integer) Collections.max(availableBitrateSet)).intValue() == currentBitrate)
                    quality = "Highest";
                else
                    quality = "Middle";
            }
        }
        else quality = "";

        return quality;
    }

    private static int statusState(boolean readyState, int exoState, boolean playWhenReady)
    {
        // Not ready takes precedence over every player state.
        if (!readyState) return -1;
        else if (exoState != Player.STATE_ENDED) return playWhenReady ? 1 : 2;
        else return 3;
    }

    @Override
    public final void onDrmSessionReleased(AnalyticsListener.EventTime eventTime)
    {
        final AnalyticsSession session = this.session;
        if (session == null) return;
        // Each DRM callback forwards a fixed label to reportDrmState and does nothing when there
        // is no session.
        PlaybackReporter.reportDrmState(session, "Session Released");
    }

    @Override
    public final void onLoadError(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled)
    {
    }

    @Override
    public final void onDrmSessionManagerError(EventTime eventTime, Exception error)
    {
        final AnalyticsSession session = this.session;
        if (session == null) return;
        PlaybackReporter.reportDrmState(session, "Session Manager Error");
    }

    /**
     * Here and in onAudioDecoderInitialized the codec string is wrapped as {"cdc": ...} under a different event name.
     */
    @Override
    public final void onVideoDecoderInitialized(EventTime eventTime, String currentCdc, long initializedTimestampMs, long initializationDurationMs)
    {
        final AnalyticsSession session = this.session;
        if (session == null) return;
        try
        {
            JSONObject data = new JSONObject();
            data.put("cdc", currentCdc);
            session.addEvent("vcdc", data.toString());
        }
        catch (Exception e)
        {
            Log.getStackTraceString(e);
        }
    }

    @Override
    public final void onDrmKeysRemoved(EventTime eventTime)
    {
        final AnalyticsSession session = this.session;
        if (session == null) return;
        PlaybackReporter.reportDrmState(session, "Keys Removed");
    }

    @Override
    public final void onDrmKeysLoaded(EventTime eventTime)
    {
        final AnalyticsSession session = this.session;
        if (session == null) return;
        PlaybackReporter.reportDrmState(session, "Key Loaded");
    }

    @Override
    public final void onDrmKeysRestored(EventTime eventTime)
    {
        final AnalyticsSession session = this.session;
        if (session == null) return;
        PlaybackReporter.reportDrmState(session, "Key Restored");
    }

    @Override
    public final void onDrmSessionAcquired(EventTime eventTime, int state)
    {
        final AnalyticsSession session = this.session;
        if (session == null) return;
        PlaybackReporter.reportDrmState(session, "Session Acquired");
    }

    @Override
    public final void onAudioDecoderInitialized(EventTime eventTime, String nextCdc, long initializedTimestampMs, long initializationDurationMs)
    {
        final AnalyticsSession session = this.session;
        if (session == null) return;
        try
        {
            JSONObject data = new JSONObject();
            data.put("cdc", nextCdc);
            session.addEvent("acdc", data.toString());
        }
        catch (Exception e)
        {
            Log.getStackTraceString(e);
        }
    }

    /**
     * The stats listener's end-of-playback stats go to the session like the periodic ones.
     */
    @Override
    public final void onPlaybackStatsReady(EventTime eventTime, PlaybackStats playbackStats)
    {
        try
        {
            if (session != null)
                PlaybackReporter.reportStats(session, playbackStats);
        }
        catch (JSONException e)
        {
            e.getMessage();
        }
    }

    // Reports the playback stats every 5 minutes
    public final Runnable statsTask = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                // Reports only while both a session and the stats listener exist, but reschedules
                // itself every 300 s either way.
                if (session != null && statsListener != null)
                    PlaybackReporter.reportStats(session, statsListener.getPlaybackStats());
            }
            catch (JSONException e)
            {
                e.getMessage();
            }
            handler.postDelayed(this, 300 * 1000);
        }
    };

    @Override
    public final void onMediaMetadataChanged(MediaMetadata mediaMetadata) { }

    private String tryFindCurrentSubText(ExoPlayer exoPlayer)
    {
        String currentText = "";
        Tracks tracks = (exoPlayer != null) ? exoPlayer.getCurrentTracks() : null;
        if (tracks == null) return currentText;
        Format selectedFormat = null;
        // Scans the groups in order and stops at the first selected track of the first text group
        // that has one.
        for (Tracks.Group group: tracks.getGroups()) {
            if (group.getType() == C.TRACK_TYPE_TEXT) {
                for (int trackIdx=0; trackIdx < group.length; trackIdx++) {
                    if (group.isTrackSelected(trackIdx)) { // track selected
                        selectedFormat = group.getTrackFormat(trackIdx);
                        break;
                    }
                }
            }
            if (selectedFormat != null) break;
        }
        if (selectedFormat != null) currentText = selectedFormat.language;
        return currentText;
    }

    /* Stops the reporting tasks and releases the session */
    public final void release()
    {
        // The receiver is removed first. The session is then stopped while this.session still
        // points at it, because stopSession reads that field; after that it leaves the cache and
        // the field is cleared.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(playbackDataReceiver);
        handler.removeCallbacks(statsTask);
        if (session != null)
        {
            stopSession();
            SessionCache sessionCache = SessionCache.getInstance();
            sessionCache.removeSession(session);
            session = null;
        }
        // The current offline file becomes deletable again, undoing the false set by progressTask.
        if (this.mediaItem != null && this.mediaItem.localConfiguration != null)
        {
            final PlaybackConfig offlineInfo = PlaybackUtils.buildOfflineInfo(mediaItem);
            if (offlineInfo != null && offlineInfo.enabled)
                eventLogger.setCanDelete(offlineInfo.url, true);
        }
        // The remaining three tasks are removed last; statsTask was already removed above.
        handler.removeCallbacks(watchTimeTask);
        handler.removeCallbacks(statusUpdateTask);
        handler.removeCallbacks(progressTask);
    }

    public final void stopSession()
    {
        try
        {
            final AnalyticsSession session = this.session;
            if (session != null)
            {
                // Order: final PlaybackStats, a "stop" event, then a closing status JSON through
                // setSessionId; exceptions are caught and dropped. The session stays in the cache
                // and in the field for the caller to remove.
                if (statsListener != null)
                    PlaybackReporter.reportStats(session, statsListener.getPlaybackStats());
                if (this.session != null)
                    this.session.addEvent("stop", null);
                this.session.setSessionId(buildStatusJson());
            }
        }
        catch (Exception e)
        {
            Log.getStackTraceString(e);
        }
    }
}
