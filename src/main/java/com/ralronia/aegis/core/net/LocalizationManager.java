/*
 * Holds localized UI strings, error messages keyed by integer code, and a text direction, all
 * parsed from JSON responses. The responses are also cached in ErrorMessageStore preferences, so a
 * later call without a body can reuse them. getInstance creates one shared instance and fills it
 * from the cached English strings and the cached direction; callers then pass fresh responses to
 * loadStrings and loadDirection. Both maps are replaced only after a whole response parses.
 */
package com.ralronia.aegis.core.net;

import android.content.Context;
import android.util.Log;

import com.ralronia.aegis.core.config.ErrorMessage;
import com.ralronia.aegis.core.util.ErrorMessageStore;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalizationManager {
    public static volatile LocalizationManager instance;
    public final HashMap<Integer, ErrorMessage> errorMessages = new HashMap<>();

    public final HashMap<String, String> strings = new HashMap<>();
    // 0 for left-to-right, 1 for right-to-left
    public int direction = 0;

    public static synchronized LocalizationManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocalizationManager();
            instance.loadStrings(context, null, "en");
            instance.loadDirection(context, null);
        }
        return instance;
    }

    /**
     * Returns the instance without creating or loading it, so this is null until getInstance has
     * run.
     */
    public static synchronized LocalizationManager peekInstance() {
        return instance;
    }

    public final String getString(String key, final String defaultValue) {
        // Falls back to defaultValue both when the key is absent and when it maps to null.
        return strings.get(key) == null ? defaultValue : strings.get(key);
    }

    public void loadStrings(Context context, String responseBody, String selectedLanguageCode) {
        final HashMap<Integer, ErrorMessage> errorMessages = new HashMap<>();
        final HashMap<String, String> strings = new HashMap<>();

        // A null or empty language code empties both maps and stores nothing.
        if (selectedLanguageCode == null || selectedLanguageCode.isEmpty()) {
            this.errorMessages.clear();
            this.strings.clear();
            return;
        }
        // The cache key is the prefix plus the code with no separator; for example, "en" gives
        // "errors_messageen".
        final String key = "errors_message" + selectedLanguageCode;
        final ErrorMessageStore ems = ErrorMessageStore.getInstance(context);
        // A supplied body is stored first; with no body, the one cached for this language is
        // parsed instead.
        if (responseBody != null) {
            ems.prefs.edit().putString(key, responseBody).apply();
        }
        if (responseBody == null || responseBody.isEmpty()) {
            responseBody = ems.prefs.getString(key, null);
        }

        if (responseBody != null && !responseBody.isEmpty()) {
            try {
                // Expected shape: DICTIONARY.PLAYER_UI holds UI strings by name,
                // DICTIONARY.ERROR_CODES holds one message per error name, and ERROR_CODE_MAP
                // gives each name an object with a "codes" array. A name whose array is [100, 101]
                // maps both codes to that name's message. A code listed under two names keeps the
                // message of the name iterated last.
                JSONObject errors = new JSONObject(responseBody);
                JSONObject uiStrings = errors.getJSONObject("DICTIONARY").getJSONObject("PLAYER_UI");
                JSONObject codeMessageMap = errors.getJSONObject("DICTIONARY").getJSONObject("ERROR_CODES");
                JSONObject errorCodeMap = errors.getJSONObject("ERROR_CODE_MAP");
                Iterator<String> keys = errorCodeMap.keys();
                String name, text;
                while (keys.hasNext()) {
                    name = keys.next();
                    // A JSONException here stops parsing, and the current maps are kept as they
                    // are.
                    JSONObject codeJsonObj = errorCodeMap.getJSONObject(name);
                    JSONArray codeArray = codeJsonObj.getJSONArray("codes");
                    text = codeMessageMap.getString(name);
                    for (int i = 0; i < codeArray.length(); i++) {
                        errorMessages.put(codeArray.getInt(i), new ErrorMessage(text));
                    }
                }

                keys = uiStrings.keys();
                while (keys.hasNext()) {
                    name = keys.next();
                    text = uiStrings.optString(name);
                    strings.put(name, text);
                }
            } catch (Exception e) {
                Log.e("LocalizationManager", "Failed to parse localization response", e);
                return;
            }

            this.errorMessages.clear();
            this.errorMessages.putAll(errorMessages);
            this.strings.clear();
            this.strings.putAll(strings);
        }
    }

    public void loadDirection(Context context, String responseBody) {
        final ErrorMessageStore ems = ErrorMessageStore.getInstance(context);
        if (responseBody != null) {
            ems.prefs.edit().putString("LANGUAGE", responseBody).apply();
        }
        if (responseBody == null || responseBody.isEmpty()) {
            responseBody = ems.prefs.getString("LANGUAGE", null);
        }

        // Direction changes only when a body is given or cached. Any value other than "rtl", a
        // missing field, or unparseable JSON yields 0.
        if (responseBody != null && !responseBody.isEmpty()) {
            String textDirection = "ltr";
            try {
                textDirection = new JSONObject(responseBody).optString("DIRECTION", "ltr");
            } catch (JSONException e) {
                Log.getStackTraceString(e);
            }
            direction = "rtl".equals(textDirection) ? 1 : 0;
        }
    }
}
