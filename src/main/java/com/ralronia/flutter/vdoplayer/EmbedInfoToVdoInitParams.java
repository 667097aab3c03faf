package com.ralronia.flutter.vdoplayer;

import com.ralronia.aegis.player.VdoInitParams;

import java.util.Map;

/**
 * Makes the player's VdoInitParams from the embed info map that Dart passes to "load": either
 * "otp" with "playbackInfo", or a "token".
 */
final class EmbedInfoToVdoInitParams {
    private final Map embedInfo;

    EmbedInfoToVdoInitParams(Map embedInfo) {
        this.embedInfo = embedInfo;
    }

    VdoInitParams convert() {
        VdoInitParams.Builder builder = new VdoInitParams.Builder();
        String otp = (String) embedInfo.get("otp");
        if (otp != null) {
            builder.setOtpAndPlaybackInfo(otp, (String) embedInfo.get("playbackInfo"));
        } else {
            builder.licenseToken = (String) embedInfo.get("token");
        }
        if (embedInfo.get("autoplay") != null) {
            builder.autoplayEnabled = (boolean) embedInfo.get("autoplay");
        }
        if (embedInfo.get("customPlayerId") != null) {
            builder.referrer = (String) embedInfo.get("customPlayerId");
        }
        return builder.build();
    }
}
