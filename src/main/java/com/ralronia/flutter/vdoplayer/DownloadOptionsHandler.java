/*
 * Serves the Dart side's download-options requests over one method channel and sends the results
 * back on that same channel. register ties one OptionsDownloader and one ChannelCallback on that
 * channel to the handler, so every load that onMethodCall starts reports through ChannelCallback.
 * onMethodCall replies null to each known method at once, before any result exists, and "cancel"
 * detaches the callbacks and stops pending work on the shared downloader. ExpiryQueryListener
 * stands apart and answers a download-manager query with one boolean.
 */
package com.ralronia.flutter.vdoplayer;

import android.content.Context;

import com.ralronia.aegis.core.offline.DownloadResult;
import com.ralronia.aegis.core.offline.PlaybackInfoRequest;
import com.ralronia.aegis.media.ErrorDescription;
import com.ralronia.aegis.media.Track;
import com.ralronia.aegis.offline.DownloadStatus;
import com.ralronia.aegis.offline.OptionsDownloader;
import com.ralronia.aegis.offline.VdoDownloadManager;

import java.util.ArrayList;
import java.util.HashMap;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The download-options channel (moved from the merged lambda class
 * androidx/lifecycle/viewmodel/compose/a_2.kt): "downloadOptionsWithOtp" {otp, playbackInfo,
 * customPlayerId}, "downloadOptionsWithToken" {token, videoId, customPlayerId} and "cancel". Each
 * call is answered at once; the options or the error follow on the same channel as
 * "onDownloadOptions" and "onDownloadOptionsError".
 */
public final class DownloadOptionsHandler implements MethodChannel.MethodCallHandler {
    /**
     * The Dart side must open its channel under exactly this name, or no call reaches this
     * handler.
     */
    public static final String CHANNEL = "com.ralronia.flutter.vdoplayer/downloadOptions";

    public final OptionsDownloader downloader;
    /**
     * Handed to every load. register makes it a ChannelCallback on the same channel the requests
     * arrive on.
     */
    public final OptionsDownloader.Callback callback;

    public DownloadOptionsHandler(OptionsDownloader downloader, OptionsDownloader.Callback callback) {
        this.downloader = downloader;
        this.callback = callback;
    }

    /** What VdoPlayerPlugin calls when it is attached to the engine. */
    public static MethodChannel register(BinaryMessenger messenger, Context context) {
        MethodChannel channel = new MethodChannel(messenger, CHANNEL);
        // Each register call makes one handler, one downloader and one callback, and all later
        // requests on the channel share them.
        channel.setMethodCallHandler(new DownloadOptionsHandler(new OptionsDownloader(context),
                new ChannelCallback(channel)));
        return channel;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "cancel": {
                // Cancelling clears the callback first, then stops any pending fetch and the worker.
                downloader.callback = null;
                // fetcher is null when no fetch exists, so stop is only called on one that does.
                if (downloader.fetcher != null) {
                    downloader.fetcher.stop();
                }
                // Copying the field into a local makes the null check and the lock below act on
                // the same object even if handlerThread is reassigned meanwhile.
                PlaybackInfoRequest worker = downloader.handlerThread;
                if (worker != null) {
                    // Holding the worker's monitor makes clearing its callback and quitting its
                    // thread one step for any code that synchronizes on the same worker.
                    synchronized (worker) {
                        worker.callback = null;
                        worker.thread.quit();
                    }
                }
                break;
            }
            case "downloadOptionsWithOtp": {
                String otp = call.argument("otp");
                String playbackInfo = call.argument("playbackInfo");
                String customPlayerId = call.argument("customPlayerId");
                // Both otp and playbackInfo must be present. If either is missing nothing loads,
                // the call still succeeds below, and neither onDownloadOptions nor an error ever
                // follows. customPlayerId may be null.
                if (otp != null && playbackInfo != null) {
                    downloader.loadPlaybackInfo(otp, playbackInfo, customPlayerId, callback);
                }
                break;
            }
            case "downloadOptionsWithToken": {
                String token = call.argument("token");
                String videoId = call.argument("videoId");
                String customPlayerId = call.argument("customPlayerId");
                // The same rule applies to token and videoId: if one is missing there is no load
                // and no later callback, but the reply below is still success.
                if (token != null && videoId != null) {
                    downloader.loadVideo(token, videoId, customPlayerId, callback);
                }
                break;
            }
            default:
                result.notImplemented();
                // Returning here keeps notImplemented as the only reply, because falling through
                // would answer the same Result twice.
                return;
        }
        // Every known method gets this null reply right away, including one skipped for missing
        // arguments. The real outcome reaches Dart later as a separate call.
        result.success(null);
    }

    /** Sends the loaded options, with each track's size, or the error to Dart. */
    public static final class ChannelCallback implements OptionsDownloader.Callback {
        public final MethodChannel channel;

        public ChannelCallback(MethodChannel channel) {
            this.channel = channel;
        }

        @Override
        public void onMetaLoaded(DownloadResult options) {
            // The download's MediaInfo carries the duration in its last field.
            long durationMs = options.mediaInfo.bitrate;
            ArrayList<HashMap<String, Object>> tracks = new ArrayList<>();
            for (Track track : options.tracks) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("id", track.id);
                map.put("type", track.type);
                map.put("label", track.label);
                map.put("language", track.language);
                map.put("bitrate", track.bitrate);
                // Taking bitrate as bits per second and durationMs as milliseconds, the product is
                // bits times 1000, so dividing by 8000 gives bytes. For example, 800000 × 60000 /
                // 8000 = 6000000. The arithmetic runs in long because durationMs is long.
                map.put("size", (long) track.bitrate * durationMs / 8000L);
                tracks.add(map);
            }
            HashMap<String, Object> args = new HashMap<>();
            args.put("mediaId", options.mediaId);
            args.put("title", options.mediaInfo.label);
            args.put("tracks", tracks);
            // The map has three keys: mediaId, title (the MediaInfo label) and the track list,
            // each track carrying its estimated size.
            channel.invokeMethod("onDownloadOptions", args);
        }

        @Override
        public void onError(ErrorDescription error) {
            HashMap<String, Object> args = new HashMap<>();
            // These keys are code, message and httpStatusCode. MessageUtils.errorDescriptionToMap
            // uses errorCode and errorMsg instead, so Dart must read each map by its own names.
            args.put("code", error.getCode());
            args.put("message", error.getMessage());
            args.put("httpStatusCode", error.getDetailCode());
            channel.invokeMethod("onDownloadOptionsError", args);
        }
    }

    /**
     * "Is the download expired" (moved from the same merged class): answers false for no
     * download, else whether the first one's offline licence has expired.
     */
    public static final class ExpiryQueryListener implements VdoDownloadManager.QueryResultListener {
        public final MethodChannel.Result result;
        public final Context context;

        public ExpiryQueryListener(MethodChannel.Result result, Context context) {
            this.result = result;
            this.context = context;
        }

        @Override
        public void onQueryResult(ArrayList<DownloadStatus> list) {
            // An empty list answers false rather than an error, so "no download" reads the same as
            // "not expired".
            if (list.isEmpty()) {
                result.success(false);
            } else {
                // Only the first status is checked, and any further entries are ignored.
                result.success(list.get(0).isExpired(context));
            }
        }
    }
}
