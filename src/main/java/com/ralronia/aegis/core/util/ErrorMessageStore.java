package com.ralronia.aegis.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ralronia.PlaybackInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads error-message language records stored as JSON in the "com_ralronia_aegis" preferences.
 */
public class ErrorMessageStore {

    public static ErrorMessageStore instance;

    public SharedPreferences prefs;

    public ErrorMessageStore() {}

    /**
     * Only the first call's context opens the preferences, and later contexts are ignored. Mode 0
     * is Context.MODE_PRIVATE.
     */
    public static synchronized ErrorMessageStore getInstance(Context context) {
        if (instance == null) {
            instance = new ErrorMessageStore();
            instance.prefs = context.getSharedPreferences("com_ralronia_aegis", 0);
        }
        return instance;
    }

    /**
     * Returns null in three cases: nothing is stored under messageType, the JSON is malformed, or
     * no text is stored under "errors_message" + hash. The message text is only checked for
     * presence and is not copied into the result.
     */
    public final PlaybackInfo.ErrorMessageLanguage getErrorMessageLanguage(String messageType) {
        SharedPreferences prefs = this.prefs;
        String json = prefs.getString(messageType, null);
        if (json != null) {
            try {
                JSONObject jsonObj = new JSONObject(json);
                String id = jsonObj.optString("id");
                String name = jsonObj.optString("name");
                String language = jsonObj.optString("language");
                String hash = jsonObj.optString("hash");
                String dir = jsonObj.optString("direction");
                // Any value other than exactly "rtl", including a missing value, gives ltr.
                PlaybackInfo.MessageDirection direction = "rtl".equals(dir) ? PlaybackInfo.MessageDirection.rtl : PlaybackInfo.MessageDirection.ltr;
                // LanguageFetcher stores the texts under "errors_message" + the language's hash.
                String text = prefs.getString("errors_message" + hash, null);
                if (text != null) {
                    return PlaybackInfo.ErrorMessageLanguage.newBuilder()
                            .setHash(hash)
                            .setId(id)
                            .setDirection(direction)
                            .build();
                }
            } catch (JSONException e) {
                Log.getStackTraceString(e);
            }
        }
        return null;
    }
}
