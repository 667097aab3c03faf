/*
 * Builds the Dart-facing embed info map from VdoInitParams, using the same keys that
 * EmbedInfoToVdoInitParams reads.
 */
package com.ralronia.flutter.vdoplayer;

import com.ralronia.aegis.player.VdoInitParams;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns VdoInitParams back into the embed info map that Dart knows.
 */
final class VdoInitParamsToMap {
    private VdoInitParamsToMap() {
    }

    static Map<String, Object> convert(VdoInitParams params) {
        if (params == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("otp", params.otp);
        map.put("playbackInfo", params.playbackInfo);
        // token is sent only when otp is null, so the map never carries both, and with an otp
        // present licenseToken is dropped.
        map.put("token", params.otp == null ? params.licenseToken : null);
        map.put("autoplay", params.autoplayEnabled);
        map.put("customPlayerId", params.referrer);
        return map;
    }
}
