/*
 * Static converters that flatten player values into HashMaps and lists of plain values the Flutter
 * standard codec can carry to Dart. The map keys are the names Dart reads, so renaming one changes
 * what the Dart side receives.
 */
package com.ralronia.flutter.vdoplayer;

import com.ralronia.aegis.media.ErrorDescription;
import com.ralronia.aegis.media.MediaInfo;
import com.ralronia.aegis.media.Track;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns the player's values into the maps and lists that go to Dart.
 */
final class MessageUtils {
    private MessageUtils() {
    }

    static Map<String, Object> errorDescriptionToMap(ErrorDescription errorDescription) {
        Map<String, Object> map = new HashMap<>();
        map.put("errorCode", errorDescription.getCode());
        map.put("errorMsg", errorDescription.getMessage());
        // httpStatusCode is filled from getDetailCode.
        map.put("httpStatusCode", errorDescription.getDetailCode());
        return map;
    }

    static Map<String, Object> mediaInfoToMap(MediaInfo mediaInfo) {
        // A null MediaInfo maps to null rather than to an empty map.
        if (mediaInfo == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        // trackType and trackId go out under the keys type and mediaId.
        map.put("type", mediaInfo.trackType);
        map.put("mediaId", mediaInfo.trackId);
        map.put("label", mediaInfo.label);
        map.put("mimeType", mediaInfo.mimeType);
        map.put("bitrate", mediaInfo.bitrate);
        return map;
    }

    static List<Map<String, Object>> tracksToList(Track[] tracks) {
        List<Map<String, Object>> list = new ArrayList<>();
        // A null array gives an empty list, never null, so Dart can always iterate the result.
        if (tracks == null) {
            return list;
        }
        for (Track track : tracks) {
            Map<String, Object> map = new HashMap<>();
            map.put("id", track.id);
            map.put("type", track.type);
            map.put("language", track.language);
            map.put("label", track.label);
            map.put("bitrate", track.bitrate);
            map.put("width", track.width);
            map.put("height", track.height);
            list.add(map);
        }
        return list;
    }
}
