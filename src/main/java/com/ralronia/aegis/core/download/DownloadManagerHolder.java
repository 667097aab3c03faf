/*
 * Holds the offline-download stack as process-wide singletons in static fields, each created on
 * first use by a getter that synchronizes on the class. getDownloadManager and getTracker build
 * the DownloadManager and its DownloadTracker, and along the way they create the shared database
 * provider, the non-evicting download cache and the Cronet-backed data source factory.
 * getNotificationHelper works only after one of those two has run. resolveSecondaryPath scans
 * stored download requests for a folder outside the primary one and keeps the answer in
 * SharedPreferences, while findAndDeleteOrphans passes rows flagged deleted to VdoDownloadManager.
 */
package com.ralronia.aegis.core.download;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.media3.database.DatabaseProvider;
import androidx.media3.database.StandaloneDatabaseProvider;
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor;
import androidx.media3.datasource.cache.NoOpCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadCursor;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.offline.DownloadService;

import com.google.common.base.Charsets;
import com.ralronia.aegis.core.net.CronetEngineProvider;
import com.ralronia.aegis.core.net.FallbackDataSource;
import com.ralronia.aegis.core.net.UserAgentHolder;
import com.ralronia.aegis.offline.exoplayer.VdoDownloadNotificationHelper;

import com.ralronia.aegis.core.offline.OfflineStore;
import com.ralronia.aegis.offline.VdoDownloadManager;

import java.io.File;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.Executors;

import org.chromium.net.CronetEngine;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DownloadManagerHolder {
    public static VdoDownloadNotificationHelper notificationHelper;
    public static DownloadManager downloadManager;
    /**
     * Keeps downloaded media under offlineVdos/exoplayer and never evicts anything, unlike the LRU
     * cache in the cache field.
     */
    public static SimpleCache downloadCache;
    public static StandaloneDatabaseProvider databaseProvider;
    public static SimpleCache cache;
    public static File downloadDir;
    public static FallbackDataSource.FallbackDataSourceFactory dataSourceFactory;
    public static DownloadTracker tracker;
    public static SimpleCache offlineCache;

    /**
     * Only the service passed on the first call is used; later calls return that same helper and
     * ignore their argument.
     */
    public static synchronized VdoDownloadNotificationHelper getNotificationHelper(DownloadService service) {
        if (notificationHelper == null) {
            // requires the tracker to be initialized
            tracker.getClass();
            if (notificationHelper == null) {
                notificationHelper = new VdoDownloadNotificationHelper(service);
            }
        }

        return notificationHelper;
    }
    public static synchronized DownloadManager getDownloadManager(Context context) {
        initDownloadManager(context);
        return downloadManager;
    }
    public static synchronized DownloadTracker getTracker(Context context) {
        initDownloadManager(context);
        return tracker;
    }

    public static synchronized SimpleCache getCache(Context context) {
        if (cache == null) {
            File file = new File(getDownloadDirectory(context), "cache");
            // This cache evicts least-recently-used data under "cache". It shares the database
            // with the download cache but uses a different folder, since SimpleCache allows one
            // instance per folder.
            // The evictor's size limit was folded away when the app was built; 100 MiB stands in.
            cache = new SimpleCache(file, new LeastRecentlyUsedCacheEvictor(100L * 1024 * 1024), getDatabaseProvider(context));
        }

        return cache;
    }
    /**
     * The null check on downloadManager guards both objects, so the manager and tracker are built
     * together once. Downloads run on a fixed pool of six threads. The tracker gets the same
     * factory instance because getDataSourceFactory returns the cached one.
     */
    public static synchronized void initDownloadManager(Context context) {
        if (downloadManager == null) {
            downloadManager = new DownloadManager(context, getDatabaseProvider(context), getDownloadCache(context), getDataSourceFactory(context), Executors.newFixedThreadPool(6));
            tracker = new DownloadTracker(context, getDataSourceFactory(context), downloadManager);
        }
    }
    public static synchronized FallbackDataSource.FallbackDataSourceFactory getDataSourceFactory(Context context) {
        if (dataSourceFactory == null) {
            // Installs a process-wide default CookieHandler that accepts cookies only from the
            // server that sets them, so it affects every java.net connection that uses the default
            // handler, not only downloads.
            CookieManager rawCookieManager = new CookieManager();
            rawCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
            CookieHandler.setDefault(rawCookieManager);
            CronetEngineProvider cronetEngineProvider = new CronetEngineProvider(context);
            CronetEngine cronetEngine = cronetEngineProvider.engine;
            // The user agent is built once here, so later changes to its parts never reach this
            // factory.
            String userAgent = UserAgentHolder.UserAgentBuilder.buildUserAgent();
            FallbackDataSource.FallbackDataSourceFactory factory = new FallbackDataSource.FallbackDataSourceFactory(cronetEngine);
            factory.userAgent = userAgent;
            dataSourceFactory = factory;
        }

        return dataSourceFactory;
    }
    public static synchronized DatabaseProvider getDatabaseProvider(Context context) {
        if (databaseProvider == null) {
            databaseProvider = new StandaloneDatabaseProvider(context);
        }

        return databaseProvider;
    }

    public static synchronized SimpleCache getDownloadCache(Context context) {
        if (downloadCache == null) {
            // The folder name must stay "exoplayer" because resolveSecondaryPath treats this path
            // as the primary download location.
            File file = new File(getDownloadDirectory(context), "exoplayer");
            downloadCache = new SimpleCache(file, new NoOpCacheEvictor(), getDatabaseProvider(context));
        }

        return downloadCache;
    }

    /**
     * Finishes the removal of media whose offline_vdos row is flagged deleted: files, download
     * manager entries, row and licence go through VdoDownloadManager.deleteDownload.
     */
    public static void findAndDeleteOrphans(Context context) {
        OfflineStore store = OfflineStore.getInstance(context);
        for (Object mediaId : store.getDeletedMediaIds()) {
            VdoDownloadManager.getInstance(context).deleteDownload(store, (String) mediaId);
        }
    }

    public static synchronized File getDownloadDirectory(Context context) {
        if (downloadDir == null) {
            // Prefers app-specific external storage and falls back to internal files when
            // getExternalFilesDir returns null. The choice holds for the rest of the process, even
            // if external storage becomes available later.
            File filesDir = context.getExternalFilesDir((String)null);
            String basePath;
            if (filesDir != null) {
                basePath = filesDir.getPath();
                downloadDir = new File(basePath + File.separator + "offlineVdos");
            } else {
                filesDir = context.getFilesDir();
                basePath = filesDir.getPath();
                downloadDir = new File(basePath + File.separator + "offlineVdos");
            }
        }

        return downloadDir;
    }

    /**
     * Returns the stored value when SharedPreferences holds a non-blank one. Otherwise it scans
     * downloads and stores either the first foreign folder or "none", so later calls normally skip
     * the scan.
     */
    public static String resolveSecondaryPath(Context context) {
        int checked = 0;
        SharedPreferences prefs = context.getSharedPreferences("vdo_download", 0);
        String storedValue = prefs.getString("secondaryDownloadPath", "");
        if (!storedValue.trim().isEmpty()) {
            return storedValue;
        }
        DownloadManager manager = getDownloadManager(context);
        String primaryPath = getDownloadDirectory(context).getAbsolutePath() + File.separator + "exoplayer";
        String secondaryPath = null;
        try {
            // An IOException while opening the index is swallowed; secondaryPath stays null and
            // "none" is stored.
            DownloadCursor cursor = manager.getDownloadIndex().getDownloads();

            try {
                // look at a few downloads for one stored outside the primary folder
                while (cursor.moveToNext() && checked <= 5) {
                    Download download = cursor.getDownload();

                    try {
                        // request.data is read as UTF-8 JSON; if the localStorageFolder key is
                        // missing, getString throws JSONException and that download is skipped.
                        String path = new JSONObject(new String(download.request.data, Charsets.UTF_8))
                                .getString("localStorageFolder");
                        if (!path.equals(primaryPath)) {
                            secondaryPath = path;
                            break;
                        }
                        checked++;
                    } catch (JSONException ignored) {
                    }
                }
            } catch (Throwable location) {
                try {
                    // Closes the cursor before rethrowing and attaches any failure from close as a
                    // suppressed exception, the same as try-with-resources.
                    cursor.close();
                } catch (Throwable suppressed) {
                    location.addSuppressed(suppressed);
                }
                throw location;
            }
            cursor.close();
        } catch (IOException ignored) {
        }

        if (secondaryPath == null || secondaryPath.isEmpty()) {
            secondaryPath = "none";
        }

        // apply() writes asynchronously, so a crash right after this line can lose the value and
        // cause a rescan on the next call.
        prefs.edit().putString("secondaryDownloadPath", secondaryPath).apply();
        return secondaryPath;
    }
}
