package com.ralronia.aegis.core.report;

import org.json.JSONObject;

/**
 * Video id with its tracking info and report, serialized as JSON by {@link #toString()}.
 */
public final class TrackingReport {

    public final OtpPlaybackInfo trackingInfo;
    public final CategoryProblem report;
    public final String videoId;

    public TrackingReport(String videoId, OtpPlaybackInfo trackingInfo, CategoryProblem report) {
        this.videoId = videoId;
        this.trackingInfo = trackingInfo;
        this.report = report;
    }

    @Override
    public final String toString() {
        String trackingJsonStr = String.valueOf(trackingInfo);
        String reportJsonStr = String.valueOf(report);
        // Both objects' toString must already yield JSON. A null trackingInfo or report is written
        // as null, and so is a null videoId.
        return "{\"videoID\":" + (videoId == null ? null : JSONObject.quote(videoId))
                + ",\"trackingInfo\":" + trackingJsonStr
                + ",\"report\":" + reportJsonStr + "}";
    }
}
