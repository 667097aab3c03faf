package com.ralronia.aegis.core.fetch;

import android.os.Handler;
import android.os.Looper;

import com.ralronia.aegis.core.http.ApiClient;
import com.ralronia.aegis.core.http.HttpMethod;
import com.ralronia.aegis.core.model2.VdoApiResponse;
import com.ralronia.aegis.core.model3.ItemList;
import com.ralronia.aegis.core.playback.EventTask;
import com.ralronia.aegis.player.internal.subtitle.SubtitleCue;
import com.ralronia.aegis.player.internal.subtitle.SubtitleSearchListener;
import com.ralronia.aegis.player.internal.subtitle.WebVttParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The type Request cache.
 */
public final class RequestCache {

    /**
     * The Entries.
     */
    public final ConcurrentHashMap entries = new ConcurrentHashMap();

    /**
     * Searches the caption file at url for cues whose text holds query (any case) and hands the
     * matches, or the failure, to the listener on the main thread (EventTask kinds 8 and 7). Runs
     * on the caller's thread; the file comes through the SDK's HTTP client (so the setting
     * aegis.server applies) and a parsed file is kept in entries by its url.
     */
    public final void search(String url, String query, SubtitleSearchListener listener) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        ItemList parsed = (ItemList) entries.get(url);
        if (parsed == null) {
            try {
                VdoApiResponse response = ApiClient.Companion.executeWithDefaults(new ApiClient(), new URL(url), HttpMethod.GET, null);
                if (response.getException() != null) {
                    throw response.getException();
                }
                if (response.getCode() != 200 || response.getBody() == null) {
                    throw new IOException("caption file: HTTP " + response.getCode());
                }
                parsed = WebVttParser.parse(new ByteArrayInputStream(response.getBody().getBytes(StandardCharsets.UTF_8)));
            } catch (Exception e) {
                mainHandler.post(new EventTask(e, listener, 7));
                return;
            }
            entries.put(url, parsed);
        }
        ArrayList<SubtitleCue> matches = new ArrayList<>();
        for (Object item : parsed.items) {
            SubtitleCue cue = (SubtitleCue) item;
            if (cue.getText() != null && cue.getText().toLowerCase().contains(query.toLowerCase())) {
                matches.add(cue);
            }
        }
        mainHandler.post(new EventTask(listener, matches, 8));
    }
}
