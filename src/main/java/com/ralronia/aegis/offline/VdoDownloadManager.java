/*
 * Coordinates offline downloads. It checks track choices and hands a Widevine MediaItem to the
 * DownloadTracker, and it answers status queries on a background HandlerThread. It also deletes a
 * download's system DownloadManager entries, folder, offline_vdos rows and offline license, and
 * relays tracker status changes to registered EventListeners. Queries run as QueryRunnable on
 * workerHandler and come back as a CallbackRunnable through a Handler bound to the calling thread.
 * Events flow only while statusCallback is registered with the tracker: addEventListener registers
 * it when the first listener arrives, and removeEventListener removes it after the last one
 * leaves.
 */
package com.ralronia.aegis.offline;

import android.app.DownloadManager;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback;
import androidx.media3.exoplayer.drm.OfflineLicenseHelper;

import com.ralronia.aegis.VdoCrashlytics;
import com.ralronia.aegis.core.download.DownloadManagerHolder;
import com.ralronia.aegis.core.download.DownloadTracker;
import com.ralronia.aegis.core.offline.DownloadResult;
import com.ralronia.aegis.core.offline.OfflineStore;
import com.ralronia.aegis.core.usage.ApiUsageLogger;
import com.ralronia.aegis.core.util.ManifestUtils;
import com.ralronia.aegis.core.util.PlaybackUtils;
import com.ralronia.aegis.core.net.PackageInfoHolder;
import com.ralronia.aegis.media.MediaInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VdoDownloadManager {
  /**
   * Lazily created shared instance, assigned only by getInstance.
   */
  public static VdoDownloadManager instance;

  /**
   * Receives query results through a Handler created on the thread that started the query.
   */
  public interface QueryResultListener {
    void onQueryResult(ArrayList<DownloadStatus> results);
  }

  /**
   * A callback interface for download event listener.
   */
  public interface EventListener {
    /**
     * Invoked when a download is reported for the first time
     * @param mediaId id of the downloaded video
     * @param status snapshot of the download
     */
    void onDownloadStarted(String mediaId, DownloadStatus status);

    /**
     * Update on download progress
     * @param mediaId id of the downloaded video
     * @param status snapshot of the download progress
     */
    void onDownloadProgress(String mediaId, DownloadStatus status);

    /**
     * Invoked when download complete
     * @param mediaId id of the downloaded video
     * @param status snapshot of the completed download
     */
    void onDownloadCompleted(String mediaId, DownloadStatus status);

    /**
     * Update on a download's state.
     * @param mediaId id of the downloaded video
     * @param status snapshot of the download
     */
    void onDownloadUpdated(String mediaId, DownloadStatus status);

    /**
     * Invoked when a download is removed
     * @param mediaId id of the downloaded video
     */
    void onDownloadDeleted(String mediaId);
  }

  /**
   * Application context, so the long-lived instance does not hold on to an Activity.
   */
  public final Context context;
  public final DownloadTracker downloader;
  /**
   * Its recordUsage is called at the start of both query methods and both listener-registration
   * methods.
   */
  public final ApiUsageLogger threadGuard;
  /**
   * Copy-on-write set, so the callbacks can iterate it while listeners are added or removed from
   * another thread.
   */
  public final CopyOnWriteArraySet<EventListener> listeners;
  /**
   * Serial queue on the VdoDownloadManager thread; both query methods post here, so queries run
   * one at a time in posting order.
   */
  public final Handler workerHandler;
  /**
   * Runs on its own thread, so orphan cleanup does not queue behind queries on workerHandler.
   */
  public final Handler deleteHandler;
  public final Handler mainHandler;

  /**
   * True while statusCallback is registered with the tracker, which keeps addEventListener from
   * registering it twice.
   */
  public volatile boolean listening = false;

  /**
   * Crash reporting and package info are initialised first. It then starts the worker and delete
   * HandlerThreads and posts orphan cleanup to the delete thread, so construction returns without
   * waiting for that cleanup.
   */
  public VdoDownloadManager(Context context) {
    this.context = context.getApplicationContext();
    VdoCrashlytics.Companion.initialize(this.context);
    PackageInfoHolder.Provider2.INSTANCE.getInstance(this.context);
    listeners = new CopyOnWriteArraySet<>();
    mainHandler = new Handler(Looper.getMainLooper());

    final HandlerThread workerThread = new HandlerThread("VdoDownloadManager");
    workerThread.start();
    workerHandler = new Handler(workerThread.getLooper());

    final HandlerThread deleteWorkerThread = new HandlerThread("VdoDownloadManager-DEL");
    deleteWorkerThread.start();
    deleteHandler = new Handler(deleteWorkerThread.getLooper());

    downloader = DownloadManagerHolder.getTracker(this.context);
    threadGuard = ApiUsageLogger.getInstance(this.context);
    deleteHandler.post(() -> DownloadManagerHolder.findAndDeleteOrphans(VdoDownloadManager.this.context));
  }

  /**
   * Synchronized so that concurrent first calls build only one instance; the context of the first
   * call is kept and later contexts are ignored.
   */
  public static synchronized VdoDownloadManager getInstance(Context context) {
    if (instance == null) {
      instance = new VdoDownloadManager(context);
    }
    return instance;
  }

  /**
   * Removes what is stored for mediaId in a fixed order. License data is read first, then the
   * system DownloadManager entries, the media folder and the offline_vdos rows are deleted, and
   * finally the offline license is released using the values read at the start. Most stages catch
   * their own exceptions, so a failure in one does not stop the later stages.
   */
  public final void deleteDownload(OfflineStore store, String mediaId) {
    // remove asset keys or licenses
    byte[] keySetId = null; String auth = null;
    // The key set id and license URL are captured now but used only at the very end, after the
    // rows for mediaId have been deleted.
    try {
      String encKeyId = store.getKeyId(mediaId);
      if (encKeyId != null && !encKeyId.isEmpty()) {
        // Flag 0 is Base64.DEFAULT; decoding turns the stored text back into the raw key set id
        // that OfflineLicenseHelper expects.
        keySetId = Base64.decode(encKeyId, 0);
      }
      auth = store.getLicense(mediaId);
    } catch (JSONException | SQLiteException | IllegalStateException | IllegalArgumentException e) {
      Log.getStackTraceString(e);
      char[] ignored = PlaybackUtils.HEX_DIGITS;
    }
    // remove asset from downloadmanager
    Collection<Long> dmIds = new HashSet<>();
    // The identifiers are a JSON document of system DownloadManager ids, in the layout read by
    // parseDownloadIds.
    String ids = store.getDlIdentifiers(mediaId);
    if (!PlaybackUtils.isNullOrEmpty(ids)) {
      try {
        dmIds = parseDownloadIds(ids);
      } catch (JSONException e) {
        Log.getStackTraceString(e);
        char[] ignored = PlaybackUtils.HEX_DIGITS;
      }
      // DownloadManager.remove takes a long array, so the boxed Long set is unboxed here; an empty
      // set or a parse failure leaves nothing to remove.
      long[] idArray;
      if (dmIds.size() == 0) {
        idArray = new long[0];
      } else {
        Object[] boxedIds = dmIds.toArray();
        idArray = new long[boxedIds.length];
        for (int i = 0; i < boxedIds.length; i++) {
          idArray[i] = (Long) boxedIds[i];
        }
      }
      if (idArray.length != 0) {
        char[] ignored = PlaybackUtils.HEX_DIGITS;
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.remove(idArray);
      }
    }
    // remove folder
    try {
      String filePath = store.getFilePath(mediaId);
      // The folder is deleted only when the stored path contains the media id, so an empty or
      // unrelated path cannot lead to another directory being removed.
      if (!PlaybackUtils.isNullOrEmpty(filePath) && !PlaybackUtils.isNullOrEmpty(mediaId) && filePath.contains(mediaId)) {
        deleteRecursively(new File(filePath));
      }
    } catch (Exception e) {
      Log.getStackTraceString(e);
      char[] ignored = PlaybackUtils.HEX_DIGITS;
    }
    // remove download columns
    try {
      store.deleteRows("offline_vdos", "mediaId = ?", new String[] {mediaId});
    } catch (SQLiteException | IllegalStateException e) {
      Log.getStackTraceString(e);
      char[] ignored = PlaybackUtils.HEX_DIGITS;
    }
    // remove licenses if any
    if (keySetId != null && keySetId.length != 0 && !PlaybackUtils.isNullOrEmpty(auth)) {
      try {
        DefaultHttpDataSource.Factory factory = new DefaultHttpDataSource.Factory();
        factory.setUserAgent("VdoDownloadManager");
        DrmSessionEventListener.EventDispatcher eventDispatcher = new DrmSessionEventListener.EventDispatcher();
        // The stored URL becomes the default license URL, and passing false lets a URL carried by
        // the key request take precedence.
        HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(auth, false, factory);
        DefaultDrmSessionManager sessionManager = new DefaultDrmSessionManager.Builder()
                .setKeyRequestParameters(null)
                .build(drmCallback);
        // The helper sends the release request through the session manager; release() in finally
        // frees the helper even when releaseLicense throws.
        OfflineLicenseHelper helper = new OfflineLicenseHelper(sessionManager, eventDispatcher);
        try {
          helper.releaseLicense(keySetId);
        } finally {
          helper.release();
        }
      } catch (Exception e) {
        Log.getStackTraceString(e);
        char[] ignored = PlaybackUtils.HEX_DIGITS;
      }
    }
  }

  /**
   * Depth-first, because File.delete removes a directory only once it is empty; a failed delete is
   * not reported to the caller.
   */
  public static void deleteRecursively(File file) {
    if (file.isDirectory()) {
      for (File child : file.listFiles()) {
        deleteRecursively(child);
      }
    }
    if (!file.delete()) {
      char[] ignored = PlaybackUtils.HEX_DIGITS;
    }
  }

  /**
   * Queries the downloads known to the download tracker.
   * @param query .
   * @param listener result listener that will be posted to the calling thread
   */
  public final void queryActiveDownloads(Query query,
                                        QueryResultListener listener) {
    threadGuard.recordUsage();
    // A Handler created with no arguments binds to the calling thread's Looper, which is how the
    // result returns to the caller, so the calling thread must have a Looper.
    Handler completionHandler = new Handler();
    QueryRunnable runnable = new QueryRunnable(
            this, query, completionHandler, listener, QueryRunnable.MODE_CURRENT_DOWNLOADS);
    // MODE_CURRENT_DOWNLOADS reads only the tracker's statuses on the worker thread.
    workerHandler.post(runnable);
  }

  /**
   * Queries downloads from the offline store as well as those known to the download tracker.
   * @param query .
   * @param listener result listener that will be posted to the calling thread
   */
  public final void queryAllDownloads(Query query,
                                      QueryResultListener listener) {
    threadGuard.recordUsage();
    Handler completionHandler = new Handler();
    QueryRunnable runnable = new QueryRunnable(
            this, query, completionHandler, listener, QueryRunnable.MODE_ALL_DOWNLOADS);
    // Follows the same path as queryActiveDownloads, but MODE_ALL_DOWNLOADS also reads the offline
    // store before appending the tracker's statuses.
    workerHandler.post(runnable);
  }

  /**
   * Adds an {@link EventListener} for all downloads.
   * @param listener .
   */
  public final void addEventListener(EventListener listener) {
    threadGuard.recordUsage();
    // A null listener is ignored, but the registration check below still runs.
    if (listener != null ) {
      listeners.add(listener);
    }

    // statusCallback is hooked into the tracker once, on the first call that leaves the set
    // non-empty. If the tracker was not polling, polling is switched on and notifyAllStatuses is
    // called.
    if (!listeners.isEmpty() && !this.listening) {
      DownloadTracker tracker = downloader;
      tracker.listeners.add(statusCallback);
      if (!tracker.isPolling) {
        tracker.isPolling = true;
        tracker.notifyAllStatuses();
      }
      listening = true;
    }
  }

  /**
   * Removes an {@link EventListener}.
   * @see #addEventListener(EventListener)
   * @param listener .
   */
  public final void removeEventListener(EventListener listener) {
    threadGuard.recordUsage();
    if (listener != null ) {
      listeners.remove(listener);
    }
    // Once no EventListener remains, statusCallback is detached. Polling stops and pending tracker
    // handler messages are dropped only when no other tracker listener is left.
    if (listeners.isEmpty()) {
      DownloadTracker tracker = downloader;
      CopyOnWriteArraySet<DownloadTracker.TrackerListener> trackerListeners = tracker.listeners;
      if (statusCallback != null) {
        trackerListeners.remove(statusCallback);
      }
      if (tracker.isPolling && trackerListeners.isEmpty()) {
        tracker.isPolling = false;
        tracker.handler.removeCallbacksAndMessages(null);
      }
      listening = false;
    }
  }

  /**
   * Validates the selected tracks, builds a Widevine MediaItem and passes it to the tracker
   * together with the request and the unchanged check flag. For selectedTracks [0, 2], where track
   * 0 is video and track 2 is audio, nv and na are both 1 and the download starts. For [0, 1] with
   * two video tracks, it throws "One video track is allowed at most".
   */
  public final void startDownload(final DownloadRequest request, final boolean check) {
    final DownloadSelections selections = request.selections;
    final DownloadResult options = selections.downloadOptions;

    int[] trackIndices = selections.selectedTracks;
    int nv = 0, na = 0;
    // The array must hold one or two indices; three indices throw before any track is inspected.
    if (trackIndices.length > 2) {
      throw new IllegalArgumentException("Two tracks are allowed at most");
    } else if (trackIndices.length == 0) {
      throw new IllegalArgumentException("No tracks found to download");
    }

    for (int trackIndex : trackIndices) {
      // Negative indices are skipped, so they count toward the length limit but not toward the
      // per-type limits.
      if (trackIndex >= 0) {
        int trackType = options.tracks[trackIndex].type;
        if (trackType == C.TRACK_TYPE_AUDIO) {
          na++;
        }
        if (trackType == C.TRACK_TYPE_VIDEO) {
          nv++;
        }
      }
    }

    if (nv > 1) {
      throw new IllegalArgumentException("One video track is allowed at most");
    } else if (na > 1) {
      throw new IllegalArgumentException("One audio track is allowed at most");
    }

    final DefaultRenderersFactory factory = new DefaultRenderersFactory(context.getApplicationContext()).forceEnableMediaCodecAsynchronousQueueing();

    final DownloadResult downloadOptions = options;
    final String mediaId = downloadOptions.mediaId;
    // Widevine DRM configuration using the license URL from the download options; it is attached
    // to the MediaItem handed to the tracker.
    final MediaItem.DrmConfiguration drmConfiguration = new MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID)
        .setLicenseUri(downloadOptions.licenseUrl)
        .build();

    // The remote manifest URL is the default source.
    Uri streamUri = Uri.parse(downloadOptions.manifestUrl);
    // a manifest file in local storage, if available, replaces the stream uri
    try {
      Uri manifestUri = ManifestUtils.writeManifestFile(context, mediaId, downloadOptions.metaText);
      if (manifestUri != null) {
        streamUri = manifestUri;
      }
    } catch (Exception e) {
      // A failure while writing the local manifest is reported asynchronously, and the download
      // continues from the remote URL.
      OfflineStore.getInstance(context).reportErrorAsync(e, null, true);
    }

    final MediaItem mediaItem = new MediaItem
        .Builder()
        .setMediaId(mediaId)
        .setUri(streamUri)
        .setDrmConfiguration(drmConfiguration)
        .build();

    downloader.startDownload(mediaItem, factory, request, check);
  }

  /**
   * Bridges tracker events to EventListeners. seenIds tells the first report for a media id
   * (started) apart from later reports (progress or completed).
   */
  public final DownloadTracker.TrackerListener statusCallback = new DownloadTracker.TrackerListener() {
    public final HashSet<String> seenIds = new HashSet<>();
    @Override
    public final void onDownloadChanged(final DownloadStatus status) {
      final String mediaId = status.mediaInfo.trackId;

      final CopyOnWriteArraySet<EventListener> listeners = VdoDownloadManager.this.listeners;
      if (seenIds.contains(status.mediaInfo.trackId)) {
        for (EventListener listener : listeners) {
          // state 5 is reported as completed
          if (status.state == 5) {
            listener.onDownloadCompleted(mediaId, status);
          } else {
            listener.onDownloadProgress(mediaId, status);
          }
        }
      } else {
        // The id is recorded inside the loop, so with no listeners registered it stays unseen and
        // the next report is again treated as a start.
        for (EventListener listener : listeners) {
          listener.onDownloadStarted(mediaId, status);
          seenIds.add(mediaId);
        }
      }
    }

    @Override
    public final void onDownloadFailed(DownloadStatus status) {
      final String mediaId = status.mediaInfo.trackId;

      final CopyOnWriteArraySet<EventListener> listeners = VdoDownloadManager.this.listeners;
      // Failures reach listeners as onDownloadUpdated, and seenIds is left unchanged.
      for (EventListener listener : listeners) {
        listener.onDownloadUpdated(mediaId, status);
      }
    }
    @Override
    public final void onDownloadRemoved(DownloadStatus status) {
      final MediaInfo mediaInfo = status.mediaInfo;
      final CopyOnWriteArraySet<EventListener> listeners = VdoDownloadManager.this.listeners;
      for (EventListener listener : listeners) {
        listener.onDownloadDeleted(mediaInfo.trackId);
      }
      // Forgetting the id makes a later download of the same media fire onDownloadStarted again.
      seenIds.remove(mediaInfo.trackId);
    }

    @Override
    public final void onDownloadsFiltered(HashSet<String> mediaIds) {
      // Ids passed here are treated as already started, so their next report arrives as progress
      // or completed rather than as started.
      seenIds.addAll(mediaIds);
    }
  };

  /**
   * Filter for both query methods; fields left null are passed to the store and the tracker as
   * they are.
   */
  public static final class Query {
    public void setMediaIds(String... mediaIds) {
      // Null or empty arrays are accepted and stored unchanged. A null or empty id in a non-empty
      // array throws before assignment, so the previous ids stay in place.
      if (mediaIds != null && mediaIds.length != 0) {
        for (String id : mediaIds) {
          if (id == null || id.length() == 0) {
            throw new IllegalArgumentException("Invalid media id");
          }
        }
      }
      this.mediaIds = mediaIds;
    }

    public String[] mediaIds = null;
    public int[] statuses = null;
  }

  /**
   * Collects system DownloadManager ids from the dmsIds object: the single manf value plus the
   * pos, aud and vid arrays. Missing arrays are skipped, a missing manf becomes -1, negative ids
   * are dropped and duplicates collapse in the set. For
   * {"dmsIds":{"manf":7,"aud":[4,-1],"vid":[4]}} the result is {7, 4}. Null or empty input gives
   * an empty set, while malformed JSON, a missing dmsIds object or a non-numeric entry throws
   * JSONException.
   */
  public static HashSet<Long> parseDownloadIds(String dmIds) throws JSONException {
    HashSet<Long> ids = new HashSet<>();
    if (!PlaybackUtils.isNullOrEmpty(dmIds)) {
      JSONObject root = new JSONObject(dmIds);
      JSONObject parent = root.getJSONObject("dmsIds");
      ArrayList<Long> l = new ArrayList<>();
      l.add(parent.optLong("manf", -1));
      JSONArray a = parent.optJSONArray("pos");
      if (a != null) {
        for (int ii = 0; ii < a.length(); ii++) {
          long id = a.getLong(ii);
          l.add(id);
        }
      }
      a = parent.optJSONArray("aud");
      if (a != null) {
        for (int ii = 0; ii < a.length(); ii++) {
          long id = a.getLong(ii);
          l.add(id);
        }
      }
      a = parent.optJSONArray("vid");
      if (a != null) {
        for (int ii = 0; ii < a.length(); ii++) {
          long id = a.getLong(ii);
          l.add(id);
        }
      }
      for (long ele : l) {
        if (ele >= 0) {
          ids.add(ele);
        }
      }
    }
    return ids;
  }

}
