/*
 * Downloads the error message texts for one language and feeds them to LocalizationManager, which
 * ErrorMessages consults first. fetch records the language, builds the request address from its id
 * and enqueues a GET through ApiClient with a listener bound to that language. On success the
 * listener loads the strings and the text direction into the manager, then saves the language's
 * id, direction and hash as JSON in the ErrorMessageStore preferences, keyed by the hash.
 */
package com.ralronia.aegis.core.config;

import android.content.Context;
import android.util.Log;

import com.ralronia.PlaybackInfo;
import com.ralronia.aegis.core.http.ApiClient;
import com.ralronia.aegis.core.http.HttpMethod;
import com.ralronia.aegis.core.http.ResponseListener;
import com.ralronia.aegis.core.net.LocalizationManager;
import com.ralronia.aegis.core.util.ErrorMessageStore;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public final class LanguageFetcher {

    public final Context context;
    /**
     * Set by every fetch call. Each request answers with the language it was started for; only the
     * shared callback reads this field.
     */
    public PlaybackInfo.ErrorMessageLanguage language;

    public LanguageFetcher(Context context) {
        this.context = context;
    }

    public void fetch(PlaybackInfo.ErrorMessageLanguage languageInfo) {
        // Assigned before the empty-id check, so the field tracks the latest call even when no
        // request is sent.
        language = languageInfo;
        String langId = languageInfo.getId();
        if (langId.isEmpty()) {
            // no language id, nothing to fetch
            return;
        }
        String languageUrl = "https://meta.player-service.example/api/meta/language/" + langId;
        ApiClient apiClient = new ApiClient(context);
        try {
            // The listener captures languageInfo, so a slow response is stored under the hash it
            // was requested for even if fetch runs again in the meantime.
            ApiClient.Companion.enqueue(apiClient, new URL(languageUrl), HttpMethod.GET, null, createListener(languageInfo));
        } catch (MalformedURLException e) {
            Log.e("LanguageFetcher", Log.getStackTraceString(e));
        }
    }

    /**
     * Built with no bound language, so on success it falls back to the language field as it stands
     * when the response arrives.
     */
    public final ResponseListener callback = createListener(null);

    private ResponseListener createListener(final PlaybackInfo.ErrorMessageLanguage requested) {
        return new ResponseListener() {
        @Override
        public void onSuccess(int responseCode, String responseMessage) {
            PlaybackInfo.ErrorMessageLanguage lang = requested != null ? requested : language;
            LocalizationManager.getInstance(context).loadStrings(context, responseMessage, lang.getHash());
            LocalizationManager.getInstance(context).loadDirection(context, responseMessage);
            ErrorMessageStore store = ErrorMessageStore.getInstance(context);
            // store the language info under its hash
            JSONObject object = new JSONObject();
            try {
                object.put("id", lang.getId());
                object.put("direction", lang.getDirection());
                object.put("hash", lang.getHash());
                // apply updates the in-memory preferences at once and writes to disk in the
                // background.
                store.prefs.edit().putString(lang.getHash(), object.toString()).apply();
            } catch (JSONException e) {
                // ignored, the language info is not stored
            }
        }

        @Override
        public void onFailure(IOException e) {
        }

        @Override
        public void onHttpError(int responseCode, String responseMessage) {
            Log.e("LanguageFetcher", "Error response: " + responseCode + " (" + responseMessage + ")");
        }
        };
    }
}
