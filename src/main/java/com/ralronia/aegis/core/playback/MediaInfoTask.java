/*
 * Loads media metadata for a LoadSpecPreparer in one of two modes. Mode 0 parses mediaId into
 * MediaMetadata2 and turns it into a PlayerOption using the current session's license token, extra
 * parameters and artwork, then gives that option to every listener and to the delegate's loader.
 * Any other mode reads metadata JSON and an annotation code, either from the OfflineStore or from
 * the pending download, and hands the outcome to the main looper. On success that is an
 * EventDispatchTask in mode 1; otherwise it is an EventTask in mode 4.
 */
package com.ralronia.aegis.core.playback;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.common.base.Charsets;
import com.ralronia.aegis.core.offline.OfflineStore;
import com.ralronia.aegis.core.util.PlaybackUtils;
import com.ralronia.aegis.media.PlayerOption;
import com.ralronia.aegis.media.Posters;
import com.ralronia.aegis.player.VdoInitParams;
import com.ralronia.aegis.player.VdoMediaMetadata;
import com.ralronia.aegis.player.VdoPlayer;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

public final class MediaInfoTask implements Runnable {
    public final int mode;
    public final LoadSpecPreparer owner;
    public final String mediaId;

    public MediaInfoTask(LoadSpecPreparer owner, String mediaId, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.mediaId = mediaId;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        String mediaId = this.mediaId;
        LoadSpecPreparer owner = this.owner;
        switch (mode) {
            case 0:
                PlayerDelegate parent = owner.parent;
                parent.getClass();
                try {
                    com.ralronia.aegis.core.config.MediaMetadata2 metadata2 = new com.ralronia.aegis.core.config.MediaMetadata2(mediaId);
                    HashMap extraParams = new HashMap<>();
                    // With no active session, the option is built with an empty token and an empty
                    // map.
                    String licenseToken = "";
                    PlayerDelegate.Session2 session2 = parent.session;
                    if (session2 != null) {
                        VdoInitParams initParams = session2.params;
                        extraParams = initParams.extraParams;
                        licenseToken = initParams.licenseToken;
                    }
                    VdoInitParams params = session2 != null ? session2.params : null;
                    VdoMediaMetadata mediaMetadata = params != null ? params.mediaMetadata : null;
                    PlayerOption playerOption;
                    // Artwork becomes a Posters entry only when both the metadata and its
                    // artworkUri are present.
                    if (mediaMetadata != null && mediaMetadata.artworkUri != null) {
                        playerOption = metadata2.toPlayerOption(
                                licenseToken, extraParams, null,
                                new Posters(params.mediaMetadata.artworkUri.toString(), 0));
                    } else {
                        playerOption = metadata2.toPlayerOption(licenseToken, extraParams, null, null);
                    }
                    for (VdoPlayer.PlaybackEventListener listener : (CopyOnWriteArraySet<VdoPlayer.PlaybackEventListener>) parent.listeners) {
                        listener.onPlayerOptionChanged(playerOption);
                    }
                    parent.loader.setPlayerOption(playerOption);
                } catch (com.ralronia.aegis.core.config.MetaParseException e) {
                    Log.e("MediaInfoTask", "Failed to parse metadata for " + mediaId, e);
                }
                break;
            default:
                OfflineStore dbHelper = owner.dbHelper;
                Handler handler = new Handler(Looper.getMainLooper());
                String os = null;
                String sdk = null;
                Exception exception = null;
                try {
                    // With no download, both values come from the OfflineStore by mediaId;
                    // otherwise metadata comes from getDssMeta and the annotation code from the
                    // download's request bytes.
                    if (owner.download == null) {
                        os = dbHelper.getMetadataJson(mediaId);
                        // A failed annotation lookup is recorded but leaves the metadata in place,
                        // so loading can still go on without annotations.
                        try {
                            sdk = dbHelper.getAnnotationCode(mediaId);
                        } catch (Exception e) {
                            exception = e;
                            sdk = null;
                        }
                    } else {
                        os = owner.getDssMeta();
                        try {
                            JSONObject sdkJson = null;
                            if (owner.download != null) {
                                byte[] metaBytes = owner.download.request.data;
                                // The bytes are decoded as UTF-8 JSON; a missing annotationCode
                                // key throws and counts as a failed lookup.
                                sdkJson = new JSONObject(new String(metaBytes, Charsets.UTF_8));
                            }
                            sdk = (sdkJson != null) ? sdkJson.getString("annotationCode") : null;
                        } catch (Exception e) {
                            exception = e;
                            sdk = null;
                        }
                    }
                } catch (Exception e) {
                    exception = e;
                }
                if (exception != null) {
                    char[] hexChars = PlaybackUtils.HEX_DIGITS;
                }
                // Success depends only on the metadata. A null os, whether from an error or a
                // missing record, posts the error task with the exception, which may be null.
                if (os != null) {
                    handler.post(new EventDispatchTask(owner, os, 1, sdk));
                } else {
                    handler.post(new EventTask(owner, exception, 4));
                }
                break;
        }
    }

}
