package com.ralronia.aegis.core.offline;

import com.ralronia.aegis.media.MediaInfo;
import com.ralronia.aegis.media.Track;

import java.util.ArrayList;

/**
 * The download options of one media, built by PlaybackInfoRequest: the tracks offered for
 * download and what DownloadTracker writes into the download spec (meta, manifest, licence URL,
 * fallback licence servers, licence token parameters, language).
 */
public final class DownloadResult {
    public final String mediaId;
    public final MediaInfo mediaInfo;
    public final Track[] tracks;
    public final String metaText;
    public final String manifestUrl;
    public final String posterUrl;
    public final String licenseUrl;
    public final String fallbackServers;
    public final String tokenParamsJson;
    public final ArrayList captions;
    public final ArrayList chapters;
    public final String licenseTokenParams;
    public final String language;

    public DownloadResult(String mediaId, MediaInfo mediaInfo, Track[] tracks, String metaText,
            String manifestUrl, String posterUrl, String licenseUrl, String fallbackServers,
            String tokenParamsJson, ArrayList captions, ArrayList chapters,
            String licenseTokenParams, String language) {
        this.mediaId = mediaId;
        this.mediaInfo = mediaInfo;
        this.tracks = tracks;
        this.metaText = metaText;
        this.manifestUrl = manifestUrl;
        this.posterUrl = posterUrl;
        this.licenseUrl = licenseUrl;
        this.fallbackServers = fallbackServers;
        this.tokenParamsJson = tokenParamsJson;
        this.captions = captions;
        this.chapters = chapters;
        this.licenseTokenParams = licenseTokenParams;
        this.language = language;
    }
}
