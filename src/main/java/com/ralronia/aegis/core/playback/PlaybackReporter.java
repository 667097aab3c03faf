/*
 * Turns playback statistics, errors, track lists and DRM states into JSON and hands them to an
 * AnalyticsSession as metadata, beats, events or a failure. Every method returns at once when the
 * session is null. A JSONException raised while building the payload propagates to the caller,
 * except in reportDrmState, which swallows any exception.
 */
package com.ralronia.aegis.core.playback;

import androidx.media3.common.C;
import androidx.media3.exoplayer.analytics.PlaybackStats;

import com.ralronia.aegis.core.session.AnalyticsSession;
import com.ralronia.aegis.media.Track;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class PlaybackReporter {

    public static void reportStats(AnalyticsSession sessionBeats, PlaybackStats playbackStats)
            throws JSONException {
        if (sessionBeats == null) {
            return;
        }
        JSONObject session = new JSONObject();

        long bitrateSum = playbackStats.totalBandwidthBytes;
        int rebufferCount = playbackStats.totalRebufferCount;

        // Dropped frames per second of playing time, zero when nothing was played: 30 frames over
        // 60000 ms gives 0.5.
        float droppedFramesRate = playbackStats.getPlaybackStateDurationMs(PlaybackStats.PLAYBACK_STATE_PLAYING) == 0 ? 0 : (playbackStats.totalDroppedFrames * 1000f) / playbackStats.getPlaybackStateDurationMs(PlaybackStats.PLAYBACK_STATE_PLAYING);
        // Rates are rounded half up to two decimals before being stored.
        session.put("droppedFramesRate", new BigDecimal(droppedFramesRate).setScale(2, RoundingMode.HALF_UP).doubleValue());
        session.put("audioUnderrunRate", playbackStats.totalAudioUnderruns);
        session.put("rebufferCount", rebufferCount);
        // Uses the same per-second scale: 3 rebuffers over 60000 ms gives 0.05.
        float rebufferRate = playbackStats.getPlaybackStateDurationMs(PlaybackStats.PLAYBACK_STATE_PLAYING) == 0 ? 0 : (rebufferCount * 1000f) / playbackStats.getPlaybackStateDurationMs(PlaybackStats.PLAYBACK_STATE_PLAYING);
        session.put("rebufferRate", new BigDecimal(rebufferRate).setScale(2, RoundingMode.HALF_UP).doubleValue());
        // The denominator counts joining, buffering, seeking and playing time, so 2000 ms of
        // buffering out of 10000 ms gives a ratio of 0.2.
        long playAndWaitTime = playbackStats.getPlaybackStateDurationMs(PlaybackStats.PLAYBACK_STATE_JOINING_FOREGROUND) + playbackStats.getPlaybackStateDurationMs(PlaybackStats.PLAYBACK_STATE_BUFFERING) + playbackStats.getPlaybackStateDurationMs(PlaybackStats.PLAYBACK_STATE_SEEKING) + playbackStats.getPlaybackStateDurationMs(PlaybackStats.PLAYBACK_STATE_PLAYING);
        float rebufferTimeRatio = playAndWaitTime != 0
                ? ((float) playbackStats.getPlaybackStateDurationMs(PlaybackStats.PLAYBACK_STATE_BUFFERING) / playAndWaitTime)
                : 0;
        session.put("rebufferTimeRatio", new BigDecimal(rebufferTimeRatio).setScale(2, RoundingMode.HALF_UP).doubleValue());
        // Keys whose statistic is unset are left out rather than written as a sentinel.
        if (playbackStats.maxRebufferTimeMs != C.TIME_UNSET) {
            session.put("maxRebufferTime", playbackStats.maxRebufferTimeMs);
        }
        // Bytes times 8000 over milliseconds gives bits per second, which is stored divided by
        // 1000: 1,000,000 bytes in 8000 ms gives 1,000,000 bps and a stored value of 1000.
        int bandwidth = (playbackStats.totalBandwidthTimeMs == 0) ? C.LENGTH_UNSET : (int) (bitrateSum * 8000L / playbackStats.totalBandwidthTimeMs);
        if (bandwidth != C.LENGTH_UNSET) {
            session.put("meanBandwidth", bandwidth / 1000);
        }
        if (playbackStats.totalValidJoinTimeMs != C.TIME_UNSET) {
            session.put("joinTime", playbackStats.totalValidJoinTimeMs);
        }
        // meanSeekTime
        long meanSeekTime = (playbackStats.foregroundPlaybackCount == 0) ? C.TIME_UNSET : (playbackStats.getPlaybackStateDurationMs(PlaybackStats.PLAYBACK_STATE_SEEKING) / playbackStats.foregroundPlaybackCount);
        if (meanSeekTime != C.TIME_UNSET) {
            session.put("meanSeekTime", meanSeekTime);
        }

        // All statistics go out in one setMeta call after every key is computed.
        sessionBeats.setMeta(session);
    }

    public static void reportLoadError(AnalyticsSession sessionBeats, String errorClass, String network, ErrorResult error)
            throws JSONException {
        if (sessionBeats == null) {
            return;
        }

        JSONObject errorInfo = new JSONObject();
        RequestError details = error.requestError;
        int errorCode = error.code;

        errorInfo.put("name", details.name);
        errorInfo.put("errorCode", errorCode);
        errorInfo.put("errorClass", errorClass);
        errorInfo.put("network", network);
        errorInfo.put("statusCode", details.statusCode);
        errorInfo.put("url", details.url);
        // The response is cut to its first 1000 characters, and a marker string is used when it is
        // null.
        errorInfo.put("response", (details.response == null) ? "NULLSTRING" : details.response.substring(0, Math.min(details.response.length(), 1000)));

        // A fatal error ends the session through onFailed; otherwise it is recorded as a loadError
        // beat whose info carries the message and code.
        if (details.fatal) {
            sessionBeats.onFailed(errorCode, errorInfo.toString());
        } else {
            JSONObject beatInfo = new JSONObject();
            beatInfo.put("hasError", true);
            beatInfo.put("message", error.message);
            beatInfo.put("vdo", errorCode);
            sessionBeats.addBeat("loadError", beatInfo, errorInfo.toString());
        }
    }

    public static void reportTrackChange(AnalyticsSession session, Track[] tracks) throws JSONException {
        if (session == null) {
            return;
        }
        JSONArray eventData = new JSONArray();
        // Each track becomes one object in a JSON array, which is sent as a single trackChange
        // event.
        for (Track track : tracks)  {
            JSONObject obj = new JSONObject();
            obj.put("type", track.type);
            obj.put("codec", track.codec);
            obj.put("height", track.height);
            obj.put("width", track.width);
            obj.put("mimeType", track.mimeType);
            obj.put("bitrate", track.bitrate);
            eventData.put(obj);
        }
        session.addEvent("trackChange", eventData.toString());
    }

    public static void reportError(AnalyticsSession session, String network, ErrorResult error) throws JSONException {
        if (session == null) {
            return;
        }
        JSONObject errorInfo = new JSONObject();
        RequestError details = error.requestError;
        int errorCode = error.code;

        errorInfo.put("name", details.name);
        errorInfo.put("errorCode", errorCode);
        // Unlike reportLoadError, this method fixes the error class, and non-fatal errors go out
        // as an error beat.
        errorInfo.put("errorClass", "VdoExo");
        errorInfo.put("network", network);
        errorInfo.put("statusCode", details.statusCode);
        errorInfo.put("url", details.url);
        errorInfo.put("response", (details.response == null) ? "NULLSTRING" : details.response.substring(0, Math.min(details.response.length(), 1000)));

        if (details.fatal) {
            session.onFailed(errorCode, errorInfo.toString());
        } else {
            JSONObject beatInfo = new JSONObject();
            beatInfo.put("hasError", true);
            beatInfo.put("message", error.message);
            beatInfo.put("vdo", errorCode);
            session.addBeat("error", beatInfo, errorInfo.toString());
        }
    }

    public static void reportDrmState(AnalyticsSession session, String state) {
        if (session == null) {
            return;
        }
        // Any failure here is ignored, so reporting a DRM state never throws to the caller.
        try {
            JSONObject eventData = new JSONObject();
            eventData.put("State", state);
            session.addEvent("DrmSession", eventData.toString());
        } catch (Exception e) {
            // no-op
        }
    }

}
