package com.ralronia.aegis.core.fetch;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parse video identifier
 */
public abstract class VideoIdParser {

    /**
     * Identify video from a string
     * @param inputIn a string in base64 encoded form
     * @return a video id string
     * @throws UnsupportedEncodingException     Utf-8 coding is unsupported
     */
    public static String extractVideoId(String inputIn)
            throws UnsupportedEncodingException, JSONException {
        // Null or empty input throws IllegalArgumentException, and bad Base64 also throws it from
        // decode. Text that is not JSON, or JSON with no videoId, throws JSONException.
        if (inputIn == null || inputIn.isEmpty()) {
            throw new IllegalArgumentException();
        }
        int flags = Base64.DEFAULT;
        String decodedString = new String(Base64.decode(inputIn, flags), "UTF-8");
        return new JSONObject(decodedString).getString("videoId");
    }
}
