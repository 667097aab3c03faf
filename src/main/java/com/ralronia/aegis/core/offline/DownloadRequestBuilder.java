/*
 * Turns a DownloadSpec's dss.* entries into a DownloadRequest2. build reads the raw values,
 * derives the manifest file names from the manifest URL, parses the metadata into a MediaInfo and
 * attestation settings, extracts the track ids from the options JSON and picks the poster URL with
 * the highest numbered key. safetyDetectStatus starts null; build sets it to "" when the metadata
 * disallows SafetyDetect, and nothing resets it on later build calls.
 */
package com.ralronia.aegis.core.offline;

import android.net.Uri;

import com.ralronia.PlaybackInfo;
import com.ralronia.aegis.core.config.MediaMetadata2;
import com.ralronia.aegis.core.util.PlaybackUtils;
import com.ralronia.aegis.media.MediaInfo;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadRequestBuilder {
    public final DownloadSpec spec;
    public final String mediaId;
    public String safetyDetectStatus;

    public DownloadRequestBuilder(DownloadSpec spec, String mediaId) {
        this.spec = spec;
        this.mediaId = mediaId;
        this.safetyDetectStatus = null;
    }

    /**
     * Throws JSONException when dss.dlopts is null or empty or when the options or poster JSON is
     * malformed. A poster key without an underscore-separated number fails with an unchecked
     * exception from split indexing or Integer.parseInt.
     */
    public final DownloadRequest2 build() throws JSONException {
        // Direct fields
        String type = spec.getValue("dss.type");
        String language = spec.getValue("dss.language");
        String dlLocation = spec.getValue("dss.loc");
        String manifestUrl = spec.getValue("dss.manf");
        String licenseUrl = spec.getValue("dss.lic");
        ArrayList<String> fallbackLicenseUrls2 = PlaybackUtils.parseStringList(spec.getValue("dss.fbservers"));
        String licenseTokenParams = spec.getValue("dss.lictokenparams");
        String metadata = spec.getValue("dss.meta");

        // Derived fields
        String manfFn = Uri.parse(manifestUrl).getLastPathSegment();
        // For a manifest URL ending in /video.mpd, manfFn is video.mpd and this becomes
        // video.mpd.ori.
        String parentFolderName = manfFn + ".ori";

        MediaMetadata2 metadata2 = new MediaMetadata2(metadata);
        PlaybackInfo.MetadataTable metadataTable = metadata2.metadataTable;
        String title = metadataTable.getTitle();
        String description = metadataTable.getDescription();
        long duration = metadata2.getDurationMillis();

        boolean enforceAttestation = metadataTable.getDash().getEnforceHardwareAttestation();
        String integrityCloudId = metadataTable.getIntegrityCloudId();
        int type2 = 3;
        String mediaId = this.mediaId;
        MediaInfo mediaInfo = new MediaInfo(type2, mediaId, title, description, duration);

        // Track options
        String dlOpts = spec.getValue("dss.dlopts");
        if (PlaybackUtils.isNullOrEmpty(dlOpts)) {
            throw new JSONException("empty options");
        }
        // Options must be an object holding an integer array under "tids"; {"tids":[0,2]} yields
        // trackIds {0, 2}.
        JSONArray tidsJsonArray = new JSONObject(dlOpts).getJSONArray("tids");
        int[] trackIds = new int[tidsJsonArray.length()];
        for (int i = 0; i < tidsJsonArray.length(); i += 1) {
            trackIds[i] = tidsJsonArray.getInt(i);
        }

        // Poster URL: the entry whose key has the largest numeric suffix
        String posStr = spec.getValue("dss.pos");
        String thumbnailUrl = null;
        if (!PlaybackUtils.isNullOrEmpty(posStr)) {
            JSONObject positionsDict = new JSONObject(posStr);
            Iterator<String> keys = positionsDict.keys();
            String maxKey2 = null;
            // Starts at -1, so any suffix of 0 or more beats it; keys with negative suffixes are
            // never chosen.
            int maxRes = -1;
            while (keys.hasNext()) {
                String key2 = keys.next();
                // Takes the text after the first underscore: with keys pos_480 and pos_720, the
                // 720 entry wins. On a tie, the key iterated first is kept because the comparison
                // is strict.
                int res = Integer.parseInt(key2.split("_")[1]);
                if (res > maxRes) {
                   maxKey2 = key2;
                   maxRes = res;
                }
            }
            if (maxKey2 != null) {
                thumbnailUrl = positionsDict.getString(maxKey2);
            }
        }
        String thumbnailFn = thumbnailUrl != null ? Uri.parse(thumbnailUrl).getLastPathSegment() : null;
        // "" marks SafetyDetect as disallowed in DownloadRequest2.safetyDetectFlag; otherwise the
        // current value passes through.
        if (!metadataTable.getDash().getAllowSafetyDetect()) {
            this.safetyDetectStatus = "";
        }

        // Positional mapping: thumbnailUrl goes to positionUrl, thumbnailFn to positionFileName,
        // manfFn to manifestFileName and parentFolderName to originalFileName.
        return new DownloadRequest2(
            mediaId, type, metadata, manifestUrl, licenseUrl, fallbackLicenseUrls2,
            licenseTokenParams, thumbnailUrl, dlLocation, thumbnailFn, manfFn, parentFolderName,
            mediaInfo, trackIds, integrityCloudId, safetyDetectStatus, language, enforceAttestation
        );
    }
}
