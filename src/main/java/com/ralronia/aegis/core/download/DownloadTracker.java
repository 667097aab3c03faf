/*
 * Tracks offline media downloads: it starts downloads through a Media3 DownloadHelper, records
 * their state, tells registered listeners about changes and removes downloads with their side
 * files. A start runs startDownload, then HelperCallback (permission checks, then prepare), then
 * onPrepared. A DRM-protected item with saveToDisk set first goes through SpecFetchTask for an
 * offline license. Every path ends in startDownloadWithTracks and then startDownloadService, which
 * hands the request to VdoDownloadService. The downloads map is shared state, filled by the
 * manager listener and read by status queries, deletion and completion callbacks. The saveToDisk
 * flag is set per start and read later by the asynchronous callbacks.
 */
package com.ralronia.aegis.core.download;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import androidx.media3.datasource.cache.NoOpCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import androidx.media3.common.C;
import androidx.media3.common.DrmInitData;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;
import androidx.media3.common.util.Util;
import androidx.media3.database.DatabaseIOException;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.drm.DrmSession;
import androidx.media3.exoplayer.offline.DefaultDownloadIndex;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadHelper;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.MappingTrackSelector;
import androidx.media3.exoplayer.trackselection.TrackSelectionUtil;

import com.google.common.base.Charsets;
import com.ralronia.aegis.R;
import com.ralronia.aegis.core.config.ErrorMessage;
import com.ralronia.aegis.core.config.MetaParseException;
import com.ralronia.aegis.core.net.FallbackDataSource;
import com.ralronia.aegis.core.net.LocalizationManager;
import com.ralronia.aegis.core.net.PlayerUtils;
import com.ralronia.aegis.core.offline.DownloadRequest2;
import com.ralronia.aegis.core.offline.DownloadRequestBuilder;
import com.ralronia.aegis.core.offline.DownloadResult;
import com.ralronia.aegis.core.offline.DownloadSpec;
import com.ralronia.aegis.core.offline.DrmLicenseException;
import com.ralronia.aegis.core.offline.OfflineLicense;
import com.ralronia.aegis.core.offline.OfflineStore;
import com.ralronia.aegis.core.session.DownloadEventTracker;
import com.ralronia.aegis.core.util.PlaybackUtils;
import com.ralronia.aegis.media.Caption;
import com.ralronia.aegis.media.Track;
import com.ralronia.aegis.offline.DownloadRequest;
import com.ralronia.aegis.offline.DownloadSelections;
import com.ralronia.aegis.offline.DownloadStatus;
import com.ralronia.aegis.offline.exoplayer.VdoDownloadService;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadTracker {

    /**
     * Copy-on-write set, so the manager callbacks and reportError can loop over it while listeners
     * are added or removed without a ConcurrentModificationException.
     */
    public final CopyOnWriteArraySet<TrackerListener> listeners = new CopyOnWriteArraySet<>();
    public final DefaultDownloadIndex downloadIndex;
    public final DefaultTrackSelector.Parameters trackSelectorParameters;
    public final Context context;
    public final FallbackDataSource.FallbackDataSourceFactory dataSourceFactory;
    /**
     * Bound to the main looper; notifyAllStatuses posts the next DownloadRefreshTask on it while
     * polling.
     */
    public final Handler handler;
    /**
     * The process-wide DownloadEventTracker instance, created by the constructor if no earlier
     * code has set it.
     */
    public final DownloadEventTracker analytics;
    /**
     * Keyed by download.request.uri. Both manager callbacks and background tasks write to it, hence the
     * concurrent map.
     */
    public final ConcurrentHashMap<Uri, Download> downloads = new ConcurrentHashMap<>();
    /**
     * While true, each notifyAllStatuses run schedules another refresh one second later.
     */
    public boolean isPolling;
    /**
     * Holds the value from the latest startDownload call. onPrepared and startDownloadService read
     * it later, so two starts that overlap share whichever value was written last.
     */
    public boolean saveToDisk = true;

    /**
     * Only the most recent start is held here. The manager listener passes its request to
     * analytics for every change, even for downloads started earlier.
     */
    public HelperCallback helperCallback;

    /**
     * Shared by the app-wide DownloadManager and by each temporary manager built in
     * removeFromFolder, so removals made in either place update the map and the listeners in the
     * same way.
     */
    public final DownloadManager.Listener downloadListener;

    /**
     * Keeps the application context so that no Activity is held. The listener must be registered
     * before the first refresh task is queued, so that changes reported during that refresh are
     * not missed.
     */
    public DownloadTracker(Context context, FallbackDataSource.FallbackDataSourceFactory dataSourceFactory, DownloadManager downloadManager) {
        this.context = context.getApplicationContext();
        this.dataSourceFactory = dataSourceFactory;
        downloadListener = new DownloadManager.Listener() {
            @Override
            public void onDownloadRemoved(DownloadManager downloadManager, Download download) {
                // Drops the entry under the same request uri key that onDownloadChanged uses, then
                // notifies listeners and analytics.
                DownloadTracker.this.downloads.remove(download.request.uri);
                for (TrackerListener listener : listeners) {
                    listener.onDownloadRemoved(DownloadStatus.fromDownload(download));
                }
                DownloadTracker.this.analytics.reportDownloadState(DownloadTracker.this.context, download, "downloadRemoved", null);
            }

            @Override
            public void onDownloadChanged(DownloadManager downloadManager, Download download, Exception exception) {
                // Adds or replaces the entry, so the map always holds the latest Download object
                // the manager reported for each uri.
                DownloadTracker.this.downloads.put(download.request.uri, download);
                DownloadStatus status = DownloadStatus.fromDownload(download);
                for (TrackerListener listener : listeners) {
                    listener.onDownloadChanged(status);
                }
                DownloadTracker.this.analytics.reportDownloadState(DownloadTracker.this.context, download, "downloadChanged", helperCallback != null ? helperCallback.request : null);
            }
        };

        // Casts to DefaultDownloadIndex; deleteDownloadFiles uses it to look a download up by id.
        downloadIndex = (DefaultDownloadIndex) downloadManager.getDownloadIndex();
        trackSelectorParameters = DownloadHelper.DEFAULT_TRACK_SELECTOR_PARAMETERS;
        handler = new Handler(Looper.getMainLooper());
        // Lazy creation with no lock, so the first tracker built in the process installs the
        // shared instance.
        if (DownloadEventTracker.instance == null) {
            DownloadEventTracker.instance = new DownloadEventTracker();
        }
        analytics = DownloadEventTracker.instance;
        downloadManager.addListener(downloadListener);
        // Runs the refresh on AsyncTask's executor instead of the main thread.
        AsyncTask.execute(new DownloadRefreshTask(this, 1));
    }

    /**
     * The entry for an earlier download is looked up by the item's uri, which is the same key the
     * manager listener uses. The new helper is prepared when HelperCallback is built, and the rest
     * of the start happens in its callbacks.
     */
    public final void startDownload(MediaItem mediaItem, DefaultRenderersFactory renderersFactory, DownloadRequest request, boolean saveToDisk) {
        this.saveToDisk = saveToDisk;
        Download download = downloads.get(mediaItem.localConfiguration.uri);
        // Files of an earlier download for the same key are removed only when its state is not STATE_FAILED. A
        // delete failure is logged and the new download still goes ahead.
        if (download != null && download.state != Download.STATE_FAILED) {
            // an earlier download exists for this uri
            try {
                deleteDownloadFiles(download.request.id); // clean old download
            } catch (IOException e) {
                Log.getStackTraceString(e);
            }
        }
        // No DRM session manager is given to the helper. DRM is detected later in onPrepared from
        // each format's drmInitData.
        DownloadHelper.Factory factory = new DownloadHelper.Factory();
        factory.setTrackSelectionParameters(DownloadHelper.DEFAULT_TRACK_SELECTOR_PARAMETERS);
        factory.setDrmSessionManager(null);
        factory.setDataSourceFactory(dataSourceFactory);
        factory.setRenderersFactory(renderersFactory);
        DownloadHelper downloadHelper = factory.create(mediaItem);
        // Replaces any earlier callback; the constructor can stop early and report an error
        // without preparing the helper.
        helperCallback = new HelperCallback(downloadHelper, request);
    }

    /**
     * Builds a status for each stored download whose state is in downloadStates (or for all
     * downloads when downloadStates is null or empty). It then filters by mediaIds and by the
     * savedOffline flag, and reports the matching ids to every listener.
     */
    public final ArrayList<DownloadStatus> getDownloadStatuses(String[] mediaIds, int[] downloadStates, boolean hasExpired) {
        ConcurrentHashMap<Uri, Download> filteredDownloads = filterDownloads(downloadStates);
        ArrayList<DownloadStatus> statuses = new ArrayList<>();
        HashSet<String> mediaIdsSet = new HashSet<>();
        Iterator<Map.Entry<Uri, Download>> i = filteredDownloads.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<Uri, Download> entry = i.next();
            DownloadStatus status = DownloadStatus.fromDownload(entry.getValue());
            String id = status.mediaInfo.trackId;
            // Keeps a status only if its savedOffline flag equals hasExpired and, when mediaIds is
            // non-null, its mediaInfo.trackId is in that array. For example, mediaIds {"a"} with
            // hasExpired false keeps only not-saved-offline entries with trackId "a".
            if (status.savedOffline != hasExpired || mediaIds != null && !Arrays.asList(mediaIds).contains(id)) {
                continue;
            }
            statuses.add(status);
            mediaIdsSet.add(id);
        }
        // Fires onDownloadsFiltered even when nothing matched, passing an empty set; reportError
        // triggers this as a side effect of its query.
        if (listeners != null) {
            for (TrackerListener listener : listeners) {
                listener.onDownloadsFiltered(mediaIdsSet);
            }
        }
        return statuses;
    }

    /**
     * For each requested state, scans every download and copies the matches into a new map keyed
     * by request uri. Listing a state twice just puts the same entries again.
     */
    public final ConcurrentHashMap<Uri, Download> filterDownloads(int[] downloadStates) {
        ConcurrentHashMap<Uri, Download> filteredDownloads = new ConcurrentHashMap<>();
        ConcurrentHashMap<Uri, Download> availableDownloads = downloads;
        // With no states given, the live shared map is returned itself, so changes made later by
        // the manager show through to the caller.
        if (downloadStates != null && downloadStates.length > 0) {
            for (int state : downloadStates) {
                Iterator<Map.Entry<Uri, Download>> i = availableDownloads.entrySet().iterator();
                while (i.hasNext()) {
                    Map.Entry<Uri, Download> entry = i.next();
                    Download download = entry.getValue();
                    if (DownloadStatus.fromDownload(download).state == state) {
                        // got matching state download
                        filteredDownloads.put(download.request.uri, download);
                    }
                }
            }
            return filteredDownloads;
        } else {
            // not filtering and returning all downloads
            return availableDownloads;
        }
    }

    /**
     * Converts the user's selections into a DownloadSpec. The selected track ids index into
     * result.tracks, and only video and audio track codes go into the "tids" JSON array stored as
     * the offline entry.
     */
    public static DownloadSpec buildSpecInfo(DownloadRequest request) throws JSONException {
        DownloadSelections selections = request.selections;
        DownloadResult result = (DownloadResult) selections.downloadOptions;

        JSONObject offlineJsonObject = new JSONObject();

        JSONArray trackCodes = new JSONArray();
        // Text and other track types are skipped here, although startDownloadWithTracks does
        // select text tracks.
        for (int tid : selections.selectedTracks) {
            Track track = result.tracks[tid];
            int type = track.type;
            int trackCode = track.id;
            if (type == C.TRACK_TYPE_VIDEO) {
                trackCodes.put(trackCode);
            } else if (type == C.TRACK_TYPE_AUDIO) {
                trackCodes.put(trackCode);
            }
        }
        offlineJsonObject.put("tids", trackCodes);

        // Relative folder name built from the media id, such as "/abc" for media id "abc" on a
        // platform whose separator is "/".
        String localStorageFolder = File.separator + result.mediaId;

        DownloadSpec.SpecBuilder specBuilder = new DownloadSpec.SpecBuilder(
                result.mediaId,
                localStorageFolder,
                "dash",
                result.metaText,
                result.manifestUrl,
                result.licenseUrl,
                result.fallbackServers,
                result.licenseTokenParams,
                offlineJsonObject.toString(),
                result.language
        );
        // The builder's json, after putPosition, becomes an extra "dss.pos" entry appended after
        // the builder's own entries.
        specBuilder.putPosition(0, result.posterUrl);
        String positions = specBuilder.json.toString();
        DownloadSpec.SpecEntry positionEntry = new DownloadSpec.SpecEntry("dss.pos", positions);
        ArrayList entries = specBuilder.entries;
        entries.add(positionEntry);
        return new DownloadSpec(entries);
    }

    /**
     * Decides how VdoDownloadService should be started. If the service is already running, its
     * foreground flag decides. If not, the result is whether this app's process currently has
     * foreground importance.
     */
    public final boolean isServiceForeground() {
        Pair<Boolean, Boolean> serviceState = new Pair<>(false, false);
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks for the first running service whose class name matches VdoDownloadService; the
        // Pair holds (running, foreground).
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (VdoDownloadService.class.getName().equals(service.service.getClassName())) {
                if (service.foreground) {
                    serviceState = new Pair<>(true, true);
                } else {
                    serviceState = new Pair<>(true, false);
                }
                break;
            }
        }
        boolean serviceRunning = serviceState.first;
        boolean serviceForeground = serviceState.second;
        ActivityManager.RunningAppProcessInfo runningAppProcessInfo = new ActivityManager.RunningAppProcessInfo();
        // Fills the info object with the calling process's memory state, which includes its
        // importance level.
        ActivityManager.getMyMemoryState(runningAppProcessInfo);
        boolean appRunningInForeground = (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);

        // A running service in the background returns false even when the app is in front. When no
        // service is running, an app in front returns true.
        return (!serviceRunning) ? appRunningInForeground : serviceForeground;
    }

    /**
     * Rebuilds the license request from the spec stored in a download and passes the request's
     * keySetId to restoreLicense. Any parse or DRM failure is logged and the method returns
     * without throwing.
     */
    public final void handleDownloadSpec(Download download) {
        androidx.media3.exoplayer.offline.DownloadRequest exoDwnReq = download.request;
        DownloadSpec handledSpec = DownloadSpec.fromDownload(download, context);
        DownloadRequest2 restoredLicenseSpec;
        try {
            restoredLicenseSpec = new DownloadRequestBuilder(handledSpec, exoDwnReq.id).build();
        } catch (MetaParseException | JSONException | NullPointerException e) {
            Log.getStackTraceString(e);
            return;
        }
        OfflineLicenseRequester licenseRequester = new OfflineLicenseRequester(context, restoredLicenseSpec);
        // May be null for a clear download, since startDownloadService attaches a key set only
        // when a license was fetched.
        byte[] keySetId = exoDwnReq.keySetId;
        try {
            licenseRequester.restoreLicense(keySetId);
        } catch (DrmSession.DrmSessionException | JSONException e) {
            Log.getStackTraceString(e);
            return;
        }
    }

    /**
     * Deletes the poster and caption files named in the first cached download whose media item id
     * equals mediaId. It then removes the download itself, through the shared manager or through a
     * manager built on the download's own folder.
     */
    public final void deleteDownloadFiles(final String mediaId) throws DatabaseIOException {
        Iterator<Map.Entry<Uri, Download>> i = downloads.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<Uri, Download> entry = i.next();
            androidx.media3.exoplayer.offline.DownloadRequest exoDwnReq = entry.getValue().request;
            // The MediaItem rebuilt from the request carries the request id as its mediaId, which
            // is the value matched against the argument.
            MediaItem mediaItem = exoDwnReq.toMediaItem(new MediaItem.Builder());
            if (!mediaItem.mediaId.equals(mediaId)) {
                continue;
            }
            // The request data is the UTF-8 JSON written by startDownloadWithTracks.
            String downloadSpecString = new String(exoDwnReq.data, Charsets.UTF_8);
            // delete poster file
            try {
                // A null posterPath was dropped by JSONObject.put, so getString throws here. The
                // caption part is parsed in its own try block, so a missing poster key still lets
                // the captions be deleted.
                JSONObject dlspecJson = new JSONObject(downloadSpecString);
                File posterFile = new File(dlspecJson.getString("posterPath"));
                posterFile.delete();
            } catch (JSONException e) {
                Log.getStackTraceString(e);
            }

            ArrayList<String> captionFileNameLst = new ArrayList<>();
            try {
                JSONObject dlspecJson = new JSONObject(downloadSpecString);
                JSONArray captionArray = dlspecJson.getJSONArray("captions");
                for (int idx = 0; idx < captionArray.length(); idx++) {
                    JSONObject captionObj = captionArray.getJSONObject(idx);
                    String captionPath = captionObj.getString("caption_path");
                    captionFileNameLst.add(captionPath);
                }
            } catch (JSONException e) {
                Log.getStackTraceString(e);
            }

            // delete caption files
            for (String subPath : captionFileNameLst) {
                File captionFile = new File(subPath);
                captionFile.delete();
            }
            // Only the first match is cleaned, since the ids in the map are expected to be unique.
            break;
        }

        // look up the download in the index
        Download download = downloadIndex.getDownload(mediaId);
        // A download that is in memory but not in the index keeps its deleted side files but is
        // not removed from any manager.
        if (download == null) {
            return;
        }
        DownloadStatus downloadStatus = DownloadStatus.fromDownload(download);
        String localStorageFolder = downloadStatus.localStorageFolder;
        // A substring test: any folder whose path contains the default download directory's
        // absolute path counts as managed by the shared DownloadManager.
        if (localStorageFolder != null && localStorageFolder.contains(DownloadManagerHolder.getDownloadDirectory(context).getAbsolutePath())) {
            // stored in the default download directory
            DownloadManagerHolder.getDownloadManager(context).removeDownload(mediaId);
            // Runs after removeDownload has been queued, so the license is handled while the
            // manager carries out the removal.
            handleDownloadSpec(download);
        } else {
            // removal is handed to the main thread, on a manager of the download's own folder
            new Handler(Looper.getMainLooper()).post(() -> removeFromFolder(download, mediaId));
        }
    }

    /**
     * Moved from the merged lambda class androidx/media3/common/util/f.java (kind 26): builds a
     * DownloadManager on the request's "localStorageFolder" ("exoplayer" under the download
     * directory when absent), registers the tracker's listener, removes the download and hands it on.
     */
    public final void removeFromFolder(Download download, String mediaId) {
        DownloadManager downloadManager;
        SimpleCache cache;
        ExecutorService executor;
        // Building the cache and manager under the DownloadManagerHolder class lock keeps this
        // from running at the same time as other code locking on that class. The temporary manager
        // uses its own SimpleCache on the folder and a six-thread executor.
        synchronized (DownloadManagerHolder.class) {
            File localStorageDir;
            try {
                JSONObject json = new JSONObject(new String(download.request.data, Charsets.UTF_8));
                localStorageDir = new File(json.getString("localStorageFolder"));
            } catch (JSONException e) {
                Log.getStackTraceString(e);
                // A data blob that has no "localStorageFolder" or cannot be parsed falls back to
                // the same "exoplayer" folder that getDownloadFolder gives.
                localStorageDir = new File(DownloadManagerHolder.getDownloadDirectory(context), "exoplayer");
            }
            cache = new SimpleCache(localStorageDir, new NoOpCacheEvictor(), DownloadManagerHolder.getDatabaseProvider(context));
            executor = Executors.newFixedThreadPool(6);
            downloadManager = new DownloadManager(context, DownloadManagerHolder.getDatabaseProvider(context), cache, DownloadManagerHolder.getDataSourceFactory(context), executor);
        }
        // Both listeners are added before removeDownload, so the removal event reaches the tracker
        // map and the cleanup listener.
        downloadManager.addListener(downloadListener);
        downloadManager.addListener(new DownloadManager.Listener() {
            @Override
            public void onDownloadRemoved(DownloadManager manager, Download removed) {
                // Only the removal of this media id frees the temporary manager, its cache and its
                // executor; events for other ids leave them open.
                if (removed.request.id.equals(mediaId)) {
                    manager.release();
                    cache.release();
                    executor.shutdown();
                }
            }
        });
        downloadManager.removeDownload(mediaId);
        handleDownloadSpec(download);
    }

    /**
     * Sends a fresh status for each current download to every listener. When polling is on, it
     * clears every pending message on the handler and schedules one refresh a second later, so
     * only one timer is ever pending.
     */
    public final void notifyAllStatuses() {
        DownloadManager manager = DownloadManagerHolder.getDownloadManager(context);
        for (Download download : manager.getCurrentDownloads()) {
            for (TrackerListener listener : listeners) {
                listener.onDownloadChanged(DownloadStatus.fromDownload(download));
            }
        }
        if (isPolling) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new DownloadRefreshTask(this, 0), 1000L);
        }
    }

    /**
     * Carries one download start through preparation, an optional license fetch, track selection
     * and service start. It also acts as the FileDownloader completion listener for the poster and
     * caption files of that start.
     */
    public final class HelperCallback implements DownloadHelper.Callback, FileDownloader.CompletionListener {

        /**
         * Fetches the poster and caption files; its listener is set to this callback after
         * prepare.
         */
        public final FileDownloader trackListener;
        public final DownloadRequest request;
        /**
         * Must be set before startDownloadWithTracks, which flattens its entries into the stored
         * data; onPrepared fills it.
         */
        public DownloadSpec spec;
        /**
         * Set by SpecFetchTask once a license with a key set id arrives, and read by
         * startDownloadService.
         */
        public OfflineLicense licenseSpec;

        /**
         * When the app targets API 34 or higher, a missing data-sync foreground service permission
         * ends the start with error 1007. In that case neither prepare nor the file listener
         * hookup runs.
         */
        public HelperCallback(DownloadHelper helper, DownloadRequest request) {
            this.trackListener = new FileDownloader();
            this.request = request;
            Context context = DownloadTracker.this.context;
            PackageManager packageManager = context.getPackageManager();
            // Keyed on the app's targetSdkVersion, so the manifest check below also runs on
            // devices older than API 34.
            boolean needsForegroundPermission = (context.getApplicationInfo().targetSdkVersion >= 34);
            if (needsForegroundPermission) {
                if (Build.VERSION.SDK_INT >= 34) {
                    // This runtime grant check exists only on API 34+ devices, since the
                    // permission constant is only defined there.
                    int res = packageManager.checkPermission(android.Manifest.permission.FOREGROUND_SERVICE_DATA_SYNC, context.getPackageName());
                    if (res != PackageManager.PERMISSION_GRANTED) {
                        final int localizedMsgCode = R.string.vdo_download_permission_required;
                        PlayerUtils.INSTANCE.getLocalizedString(localizedMsgCode, context, "VDO_DOWNLOAD_PERMISSION_REQUIRED");
                        reportError(1007, -1, context.getResources().getString(localizedMsgCode));
                        return;
                    }
                }
                try {
                    PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
                    // Declared-permission check; a package lookup failure is swallowed and the
                    // start goes on to prepare.
                    boolean containsPermission = Arrays.asList(info.requestedPermissions).contains(android.Manifest.permission.FOREGROUND_SERVICE_DATA_SYNC); // permission declared in the manifest
                    if (!containsPermission) {
                        final int localizedMsgCode = R.string.vdo_download_permission_required;
                        PlayerUtils.INSTANCE.getLocalizedString(localizedMsgCode, context, "VDO_DOWNLOAD_PERMISSION_REQUIRED");
                        reportError(1007, -1, context.getResources().getString(localizedMsgCode));
                        return;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.getMessage();
                }
            }
            // prepare calls onPrepared or onPrepareError later, so the callback must be fully
            // built before this call.
            helper.prepare(this);
            this.trackListener.listener = this;
        }

        /**
         * Called by FileDownloader when a poster or caption file finishes. It re-sends the status
         * of the first cached download whose item id matches, so listeners refresh; nothing is
         * sent when the id is not in the map.
         */
        @Override
        public final void onComplete(String mediaId) {
            Download finalDwnld = null;
            Iterator<Map.Entry<Uri, Download>> i = downloads.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry<Uri, Download> entry = i.next();
                androidx.media3.exoplayer.offline.DownloadRequest exoDwnReq = entry.getValue().request;
                MediaItem mediaItem = exoDwnReq.toMediaItem(new MediaItem.Builder());
                if (mediaItem.mediaId.equals(mediaId)) {
                    finalDwnld = entry.getValue();
                    break;
                }
            }
            if (finalDwnld != null) {
                for (TrackerListener listener : listeners) {
                    listener.onDownloadChanged(DownloadStatus.fromDownload(finalDwnld));
                }
                analytics.reportDownloadState(context, finalDwnld, "downloadChanged", null);
            }
        }

        /**
         * Preparation finished. The search stops at the first format, across all renderers, with
         * non-null drmInitData. Without one, tracks are selected and the download starts at once.
         */
        @Override
        public final void onPrepared(DownloadHelper helper, boolean tracksInfoAvailable) {
            int periodCount = helper.getPeriodCount();

            // CHECK FOR DRM REQUIREMENT
            DrmInitData drmSchemeData = null;
            // The labeled break leaves all four nested loops at once. The first format found with
            // DRM data, taken in period, renderer, group and format order, decides the path for
            // the whole item.
            findDrm:
            for (int i = 0; i < periodCount; i++) {
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = helper.getMappedTrackInfo(i);
                for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
                    TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
                    for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                        TrackGroup trackGroup = trackGroups.get(groupIndex);
                        for (int formatIndex = 0; formatIndex < trackGroup.length; formatIndex++) {
                            Format format = trackGroup.getFormat(formatIndex);
                            if (format.drmInitData != null) {
                                drmSchemeData = format.drmInitData;
                                break findDrm;
                            }
                        }
                    }
                }
            }

            // Clear content: the spec is built and the download starts at once, with no license
            // step; a JSON failure is only logged.
            if (drmSchemeData == null) {
                try {
                    spec = buildSpecInfo(request);
                    startDownloadWithTracks(helper);
                } catch (JSONException e) {
                    Log.getStackTraceString(e);
                }
                return;
            }
            // Below API 18 only a log entry is made: no error reaches the listeners and the helper
            // is not released.
            if (Build.VERSION.SDK_INT < 18) {
                Log.e("DownloadTracker", "Downloading DRM protected content is not supported on API versions below 18");
            } else {
                // Continues only if at least one entry of the scheme data has data. Otherwise an
                // error is logged and no download starts.
                boolean schemeDataFound = false;
                for (int i = 0; i < drmSchemeData.schemeDataCount; i++) {
                    if (drmSchemeData.get(i).hasData()) {
                        schemeDataFound = true;
                        break;
                    }
                }
                if (schemeDataFound) {
                    try {
                        spec = buildSpecInfo(request);
                    } catch (JSONException e) {
                        Log.getStackTraceString(e);
                    }
                    DownloadRequest2 myDownloadRequest;
                    try {
                        // The spec is keyed by the media id from the download options, the same id
                        // later given to getDownloadRequest.
                        myDownloadRequest = new DownloadRequestBuilder(spec, request.selections.downloadOptions.mediaId).build();
                    } catch (MetaParseException | JSONException | NullPointerException e) {
                        Log.getStackTraceString(e);
                        String specErrorMsg = "Invalid spec: " + e.getClass().getSimpleName();
                        helper.release();
                        reportError(1005, -1, specErrorMsg);
                        return;
                    }
                    // With saveToDisk set, the download waits for SpecFetchTask's license. Without
                    // it, the tracks are started now and no key set is attached.
                    if (DownloadTracker.this.saveToDisk) {
                        new SpecFetchTask(DownloadTracker.this.context, myDownloadRequest, this, helper).execute();
                    } else {
                        // no need to fetch spec keyset
                        try {
                            startDownloadWithTracks(helper);
                        } catch (JSONException e1) {
                            Log.getStackTraceString(e1);
                        }
                    }
                } else {
                    Log.e("DownloadTracker", "Downloading content where DRM scheme data is not located in the manifest is not supported");
                }
            }
        }

        /**
         * Any prepare failure releases the helper and reports error 1001; live content gets its
         * own message.
         */
        @Override
        public final void onPrepareError(DownloadHelper helper, IOException e) {
            final String errorMessage = e instanceof DownloadHelper.LiveContentUnsupportedException ?
                    "Downloading live content unsupported" : "Failed to start download";
            helper.release();
            reportError(1001, -1, errorMessage);
        }

        /**
         * Always the "exoplayer" folder under the download directory; startDownloadWithTracks
         * stores it as localStorageFolder, so deleteDownloadFiles takes the shared-manager path
         * for these downloads.
         */
        public final String getDownloadFolder() {
            File downloadIndexDirectory = DownloadManagerHolder.getDownloadDirectory(DownloadTracker.this.context);
            String localStorageFolder = downloadIndexDirectory + File.separator + "exoplayer";
            return localStorageFolder;
        }

        /**
         * Builds a failed DownloadStatus and sends it to every listener and to analytics. The
         * message is a localized one for the code if known, else a JSON object with the message
         * and, when the code is positive, the HTTP status.
         */
        public final void reportError(int errorCode, int httpResponseCode, String errorMsg) {
            DownloadSelections selections = request.selections;
            String jsonErrorString = null;
            try {
                JSONObject errorJsonObj = new JSONObject();
                if (!PlaybackUtils.isNullOrEmpty(errorMsg)) {
                    errorJsonObj.put("message", errorMsg);
                }
                // Callers pass -1 when there is no HTTP response, which leaves httpStatus out. For
                // errorCode 1005 with "Invalid spec: JSONException" the fallback is
                // {"message":"Invalid spec: JSONException"}.
                if (httpResponseCode > 0) {
                    errorJsonObj.put("httpStatus", httpResponseCode);
                }
                if (errorJsonObj.length() > 0) {
                    jsonErrorString = errorJsonObj.toString();
                }
            } catch (JSONException e) {
                Log.getStackTraceString(e);
            }

            LocalizationManager localizationManager = LocalizationManager.getInstance(DownloadTracker.this.context);
            HashMap errorMessages = localizationManager.errorMessages;
            // The localized text fully replaces the JSON detail; if both message and status are
            // missing, errorMessage stays null.
            String errorMessage = errorMessages.containsKey(errorCode)
                    ? ((ErrorMessage) errorMessages.get(errorCode)).message : jsonErrorString;

            long requestedOn = System.currentTimeMillis();
            // Counts as expired when a stored download for this media id has savedOffline set,
            // found by querying with hasExpired true and no state filter.
            boolean hasExpired = !DownloadTracker.this.getDownloadStatuses(new String[]{selections.downloadOptions.mediaId}, null, true).isEmpty();
            DownloadStatus downloadStatus = new DownloadStatus(selections.downloadOptions.mediaInfo, null, 6, errorCode, errorMessage, requestedOn, -1L, 0L, 0, null, hasExpired, null);

            for (TrackerListener listener : listeners) {
                listener.onDownloadFailed(downloadStatus);
            }
            analytics.reportDownloadError(context, downloadStatus, this.spec, request, getDownloadFolder());
        }

        /**
         * Builds the JSON stored as the request data, selects the requested tracks of period 0,
         * starts the service, then queues the poster and caption fetches. It throws JSONException
         * from the caption and spec JSON building, and needs spec to be set already.
         */
        public final void startDownloadWithTracks(DownloadHelper helper) throws JSONException {
            DownloadSelections selections = request.selections;
            DownloadResult optionResult = (DownloadResult) selections.downloadOptions;

            // The poster's local path is the last segment of its URL under "posters", so a URL
            // ending in "/img/p.jpg" maps to <downloadDir>/posters/p.jpg. Two posters with the
            // same file name share one path.
            String posterPath = optionResult.posterUrl != null ? DownloadManagerHolder.getDownloadDirectory(DownloadTracker.this.context) + File.separator + "posters" + File.separator + Uri.parse(optionResult.posterUrl).getLastPathSegment() : null;
            String localStorageFolder = getDownloadFolder();
            String posterUrl = optionResult.posterUrl;
            ArrayList<Pair<String, Caption>> captionArrayList = new ArrayList<>(); // caption local path, caption object
            ArrayList<Caption> captionArray = optionResult.captions;
            for (Caption tmpCaption : captionArray) {
                // Caption paths follow the same rule under "captions"; deleteDownloadFiles later
                // reads them back from the "captions" array.
                String captionPath = DownloadManagerHolder.getDownloadDirectory(DownloadTracker.this.context) + File.separator + "captions" + File.separator + Uri.parse(tmpCaption.getUrl()).getLastPathSegment();
                captionArrayList.add(new Pair<>(captionPath, tmpCaption));
            }

            boolean saveToDisk = DownloadTracker.this.saveToDisk;

            // Keys written here are read back elsewhere: posterPath and captions in
            // deleteDownloadFiles, and localStorageFolder in removeFromFolder.
            JSONObject dlspecJson = new JSONObject(); // stored as the data of the download request
            JSONObject specJson = new JSONObject();
            // Flattens the spec's key/value entries into one JSON object, stored as a string under
            // "dlspec". A later entry with the same key overwrites an earlier one.
            for (DownloadSpec.SpecEntry specEntry : (List<DownloadSpec.SpecEntry>) this.spec.entries) {
                specJson.put(specEntry.key, specEntry.value);
            }
            String downloadspecstring = specJson.toString();

            JSONArray captionarray = new JSONArray();
            for (Pair<String, Caption> entry : captionArrayList) {
                JSONObject pair = new JSONObject();
                pair.put("caption_path", entry.first);

                JSONObject captionObj = new JSONObject();
                Caption caption = entry.second;
                captionObj.put("url", caption.getUrl());
                captionObj.put("lang", caption.getLang());
                captionObj.put("label", caption.getLabel());
                captionObj.put("isDefault", caption.isDefault());
                captionObj.put("captionName", caption.getCaptionName());
                pair.put("caption_info", captionObj);
                captionarray.put(pair);
            }

            try {
                dlspecJson.put("title", request.selections.downloadOptions.mediaInfo.label);
                // org.json's put with a null value removes the key, so displayTitle,
                // displayDescription, scrub_path and a null posterPath are absent from the stored
                // JSON.
                dlspecJson.put("displayTitle", null);
                dlspecJson.put("description", request.selections.downloadOptions.mediaInfo.mimeType);
                dlspecJson.put("displayDescription", null);
                dlspecJson.put("posterPath", posterPath);
                dlspecJson.put("dlspec", downloadspecstring);
                dlspecJson.put("localStorageFolder", localStorageFolder);
                // Stored as the inverse of saveToDisk, so a start made with saveToDisk false is
                // marked as saved offline.
                dlspecJson.put("saved_offline", !saveToDisk);
                dlspecJson.put("scrub_path", null);
                dlspecJson.put("captions", captionarray);
            } catch (JSONException e) {
                Log.getStackTraceString(e);
            }

            // When the helper has no periods, the download starts without any track selection, and the
            // poster and captions are not fetched.
            if (helper.getPeriodCount() == 0) {
                String mediaId = selections.downloadOptions.mediaId;
                startDownloadService(helper, mediaId, dlspecJson);
                return;
            }
            // Removes the default selection for period 0 so only the overrides built below are
            // downloaded.
            helper.clearTrackSelections(0);

            DefaultTrackSelector.Parameters oldParameters = DownloadTracker.this.trackSelectorParameters;
            DefaultTrackSelector.Parameters.Builder selectorParametersBuilder = oldParameters.buildUpon();

            Tracks tracks = helper.getTracks(0);
            List<Tracks.Group> trackGroups = tracks.getGroups();
            int[] selectedTracks = selections.selectedTracks;
            HashMap<Integer, ArrayList<Integer>> groupTrackIndices = new HashMap<>();
            for (int tid : selectedTracks) { // setting selected tracks on a builder from track id
                Track track = selections.downloadOptions.tracks[tid];
                int trackCode = track.id;
                int type = track.type;
                // A track code packs the group in bits 5 to 12 and the track index in the low five
                // bits. For example, code 70 gives group 70 >> 5 = 2 and track 70 & 31 = 6.
                int groupIndex = (trackCode >> 5) & 0xFF, trackIndex = trackCode & 0x1F;
                if (groupIndex < 0 || trackIndex < 0) {
                    // invalid track code
                } else {
                    Tracks.Group group = trackGroups.get(groupIndex);
                    boolean isSupported = false;
                    if (type == C.TRACK_TYPE_VIDEO) {
                        isSupported = true;
                    } else if (type == C.TRACK_TYPE_AUDIO) {
                        isSupported = true;
                    } else if (type == C.TRACK_TYPE_TEXT) {
                        isSupported = true;
                    }
                    if (isSupported) {
                        // Indices build up per group. addOverride keys by the track group, so the
                        // last override for a group replaces earlier ones and carries every index
                        // chosen in that group.
                        ArrayList<Integer> indices = groupTrackIndices.get(groupIndex);
                        if (indices == null) {
                            indices = new ArrayList<>();
                            groupTrackIndices.put(groupIndex, indices);
                        }
                        indices.add(trackIndex);
                        TrackSelectionOverride override = new TrackSelectionOverride(group.getMediaTrackGroup(), indices);
                        selectorParametersBuilder.addOverride(override);
                    }
                }
            }

            // Selection runs once with every override, then once more per override on a builder
            // that starts from all of them and has that override set.
            DefaultTrackSelector.Parameters newParameters = selectorParametersBuilder.build();
            // Only period 0 gets these overrides.
            helper.addTrackSelection(0, newParameters);

            // multi track selection done

            String mediaId = selections.downloadOptions.mediaId;
            startDownloadService(helper, mediaId, dlspecJson);

            // posterUrl will be null in case of saved offline licences, so thumbImg won't be available
            if (posterUrl != null && posterPath != null && !posterPath.isEmpty()) {
                // Side files are fetched only after the service start, each tagged with the media
                // id that onComplete matches on.
                trackListener.new DownloadTask(posterUrl, posterPath, mediaId).execute();
            }
            for (Pair<String, Caption> entry : captionArrayList) {
                String captionUrl = entry.second.getUrl();
                String fileName = entry.first;

                trackListener.new DownloadTask(captionUrl, fileName, mediaId).execute();
            }
        }

        public final void startDownloadService(DownloadHelper helper, String mediaId, JSONObject downloadSpec) {
            // The JSON is stored as UTF-8 bytes, the same charset deleteDownloadFiles and
            // removeFromFolder decode with.
            androidx.media3.exoplayer.offline.DownloadRequest request = helper.getDownloadRequest(mediaId, downloadSpec.toString().getBytes(Charsets.UTF_8));
            // A key set is attached only when a license was fetched for a saveToDisk start;
            // otherwise the request has none.
            if (saveToDisk && licenseSpec != null) {
                // include widevine decryption key set (a clear video has none)
                request = request.copyWithKeySetId(licenseSpec.keySetId);
            }
            // Any failure while starting the service is reported asynchronously and not rethrown.
            // helper.release() then does not run.
            try {
                boolean foreground = isServiceForeground();
                // The extras use the DownloadService add-download action and keys; stop reason 0
                // is Download.STOP_REASON_NONE, so the download is not held back.
                Intent intent = new Intent(context, VdoDownloadService.class)
                        .setAction("androidx.media3.exoplayer.downloadService.action.ADD_DOWNLOAD")
                        .putExtra("foreground", foreground)
                        .putExtra("download_request", request)
                        .putExtra("stop_reason", 0);
                // A foreground start goes through Util.startForegroundService, and otherwise a plain startService is
                // used, matching the state found by isServiceForeground.
                if (foreground) {
                    Util.startForegroundService(context, intent);
                } else {
                    context.startService(intent);
                }
                // The helper is released only after the intent is handed off, since the request
                // was taken from it above.
                helper.release();
            } catch (Exception e) {
                OfflineStore.getInstance(context).reportErrorAsync(e, null, true);
            }
        }
    }

    /**
     * onDownloadsFiltered comes from getDownloadStatuses, onDownloadChanged from manager changes,
     * notifyAllStatuses and file completion, onDownloadRemoved from the manager, and
     * onDownloadFailed from reportError.
     */
    public interface TrackerListener {
        void onDownloadsFiltered(HashSet<String> downloadIds);
        void onDownloadChanged(DownloadStatus status);
        void onDownloadRemoved(DownloadStatus status);
        void onDownloadFailed(DownloadStatus status);
    }

    /**
     * Fetches an offline license off the main thread, then either reports the failure or starts
     * the tracks on the main thread. The context is held only weakly for the background part.
     */
    public static final class SpecFetchTask extends AsyncTask<Void, Void, Void> {
        public WeakReference<Context> contextRef;
        public final DownloadRequest2 spec;
        public final HelperCallback callback;
        public final DownloadHelper helper;
        public DrmLicenseException error = null;
        public OfflineLicense licenseSpec;

        public SpecFetchTask(Context context, DownloadRequest2 spec, HelperCallback callback, DownloadHelper downloadHelper) {
            this.contextRef = new WeakReference<>(context);
            this.spec = spec;
            this.callback = callback;
            this.helper = downloadHelper;
        }

        /**
         * The adapter wraps this task; onPostExecute then acts on whichever of error and
         * licenseSpec has been set.
         */
        @Override
        public final Void doInBackground(Void... params) {
            Context context = this.contextRef.get();
            LicenseCallbackAdapter myCallback = new LicenseCallbackAdapter(this);
            new OfflineLicenseRequester(context, this.spec, myCallback).requestLicense();
            return null;
        }

        @Override
        public final void onPostExecute(Void aVoid) {
            // A license error releases the helper and reports the error's code, HTTP response code
            // and detail through the callback.
            if (error != null) {
                helper.release();
                callback.reportError(error.errorCode, error.responseCode, error.detail);
                return;
            }
            // Only a license that has a key set id starts the download; the license is stored on
            // the callback first so startDownloadService can attach it.
            if (licenseSpec != null && licenseSpec.keySetId != null) {
                this.callback.licenseSpec = this.licenseSpec;
                try {
                    callback.startDownloadWithTracks(this.helper);
                } catch (JSONException e) {
                    Log.getStackTraceString(e);
                }
            }
            // Dropping the reference once the work is done leaves nothing holding the context.
            this.contextRef = null;
        }
    }

}
