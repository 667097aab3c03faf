package com.ralronia.aegis.core.clearstorage;

import java.util.List;

/**
 * What the control view asks of its host: show an options menu of a type (1 speed, 3 video
 * quality, 4 captions, 6 audio...) with its selected entry and items, or the sheet that clears the
 * offline videos.
 */
public interface MenuListener {
    void onShowOptions(int type, String selected, List<?> items);

    void onClearOfflineVideos();
}
