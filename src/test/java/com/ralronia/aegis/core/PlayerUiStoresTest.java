package com.ralronia.aegis.core;

import android.content.ContentValues;
import android.content.Context;
import android.util.Pair;

import com.ralronia.aegis.core.offline.OfflineStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The core stores that the player UI fragment reads when it hands playback to another player. */
@RunWith(RobolectricTestRunner.class)
public class PlayerUiStoresTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void resumePositionSavedAtLoadAndUpdatedOnSeekIsReadBack() {
        OfflineStore.instance = null;
        OfflineStore store = OfflineStore.getInstance(context);
        // No row yet: nothing to resume, and an update alone stores nothing.
        store.updateAutoResume("clip1", "1000");
        assertNull(store.getResumePosition("clip1"));

        // The engine writes the row at load, then updates it after each seek.
        ContentValues values = new ContentValues();
        values.put("mediaId", "clip1");
        values.put("position", "0");
        values.put("last_played_at",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        store.insertRow("auto_resume", values);
        store.updateAutoResume("clip1", "42000");

        // As the player UI reads it: the position string parses as an Int.
        Pair position = store.getResumePosition("clip1");
        assertEquals(42000, Integer.parseInt((String) position.first));
        assertNotNull(position.second);
        assertNull(store.getResumePosition("clip2"));
    }

    @Test
    public void aResumeRowWithoutLastPlayedAtIsReadBackWithNoDate() {
        OfflineStore.instance = null;
        OfflineStore store = OfflineStore.getInstance(context);
        // A row stored before last_played_at was added to the table has no value there.
        ContentValues values = new ContentValues();
        values.put("mediaId", "clip1");
        values.put("position", "5000");
        store.insertRow("auto_resume", values);

        Pair position = store.getResumePosition("clip1");
        assertEquals("5000", position.first);
        assertNull(position.second);
    }
}
