/*
 * Callback for loading subtitles: it receives either the parsed cue list or one of four Error
 * codes.
 */
package com.ralronia.aegis.player.internal.subtitle;

import java.util.ArrayList;

public interface SubtitleSearchListener {

    public enum Error {
        NETWORK_ERROR,
        UNABLE_TO_PARSE_CAPTION_FILE,
        CAPTION_NOT_SELECTED,
        INVALID_FILE_URL
    }

    void onError(Error errorCode);

    void onSubtitlesParsed(ArrayList list);
}
