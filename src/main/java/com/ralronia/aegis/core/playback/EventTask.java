/*
 * Defers one of eleven small jobs to a handler or executor: a single Runnable carries an owner
 * object, a payload and an integer kind, and run() casts both objects to the types that kind
 * expects. The jobs are notifying playback listeners of loading or load errors, recording speed
 * and caption changes in the "com_ralronia_aegis_session" preferences and the analytics session,
 * turning loader exceptions into ErrorResult reports, showing a waiting label, forwarding
 * annotation arrays to a weakly held track listener, reporting subtitle search results, and
 * clearing stored manifests and offline rows. The creator must pair each kind with the matching
 * parent and payload types, or run() throws ClassCastException.
 */
package com.ralronia.aegis.core.playback;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.media3.common.PlaybackParameters;

import com.ralronia.aegis.R;
import com.ralronia.aegis.core.watermark.Annotation;
import com.ralronia.aegis.core.config.ErrorMessages;
import com.ralronia.aegis.core.instance.SharedInstance;
import com.ralronia.aegis.core.net.PlayerUtils;
import com.ralronia.aegis.core.offline.OfflineStore;
import com.ralronia.aegis.core.session.AnalyticsSession;
import com.ralronia.aegis.core.util.ManifestUtils;
import com.ralronia.aegis.core.util.MpdFileFilter;
import com.ralronia.aegis.media.ErrorDescription;
import com.ralronia.aegis.media.Track;
import com.ralronia.aegis.player.VdoPlayer;
import com.ralronia.aegis.player.internal.subtitle.SubtitleSearchListener;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;

/**
 * Runs one of several deferred actions; {@code kind} selects which one.
 */
public final class EventTask implements Runnable {

    /**
     * Chooses the branch in run(): values 0 to 10 each have their own case, and any other value
     * takes the default branch, which expects an HlsSource parent.
     */
    public final int kind;
    /**
     * Usually the object that owns the job and holds the state it touches; kind 7 is the
     * exception, where this holds the thrown exception and the payload holds the listener.
     */
    public final Object parent;
    public final Object payload;

    public EventTask(Object parent, Object payload, int kind) {
        this.kind = kind;
        this.parent = parent;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                PlayerDelegate playerDelegate = (PlayerDelegate) this.parent;
                ErrorDescription errorDescription = (ErrorDescription) this.payload;
                CopyOnWriteArraySet<VdoPlayer.PlaybackEventListener> listeners = playerDelegate.listeners;
                // Both checks are needed because each listener callback receives the session's
                // init params, so without a session nothing is dispatched.
                if (listeners == null || playerDelegate.session == null) {
                    return;
                }
                Iterator<VdoPlayer.PlaybackEventListener> iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    iterator.next().onLoadError(playerDelegate.session.params, errorDescription);
                }
                return;
            case 1:
                PlayerDelegate playerDelegate2 = (PlayerDelegate) this.parent;
                PlayerDelegate.Session2 session2 = (PlayerDelegate.Session2) this.payload;
                CopyOnWriteArraySet<VdoPlayer.PlaybackEventListener> listeners2 = playerDelegate2.listeners;
                // The onLoading callback is suppressed while the session's engine has
                // cacheAnnotations set.
                if (listeners2 == null || session2.engine.cacheAnnotations) {
                    return;
                }
                Iterator<VdoPlayer.PlaybackEventListener> iterator2 = listeners2.iterator();
                while (iterator2.hasNext()) {
                    iterator2.next().onLoading(session2.params);
                }
                return;
            case 2:
                VdoExoPlayerBase.PlayerListener playerListener = (VdoExoPlayerBase.PlayerListener) this.parent;
                float f = ((PlaybackParameters) this.payload).speed;
                SharedInstance instance = SharedInstance.getInstance();
                VdoExoPlayerBase vdoExoPlayerBase = playerListener.owner;
                Context context = vdoExoPlayerBase.context;
                instance.getClass();
                // Compares the new speed with the last stored one, which defaults to 1.0; for
                // example, stored 1.0 and new 1.5 logs one "rateChange" event, and a later
                // callback with 1.5 again logs nothing.
                if (f != context.getSharedPreferences("com_ralronia_aegis_session", 0).getFloat("speed", 1.0f)) {
                    AnalyticsSession analyticsSession = vdoExoPlayerBase.eventLogger;
                    if (analyticsSession != null) {
                        analyticsSession.addEvent("rateChange", "");
                    }
                }
                SharedInstance instance2 = SharedInstance.getInstance();
                Context context2 = vdoExoPlayerBase.context;
                instance2.getClass();
                // The new speed is stored whether or not it changed, so the next comparison is
                // made against it.
                context2.getSharedPreferences("com_ralronia_aegis_session", 0).edit().putFloat("speed", f).apply();
                return;
            case 3:
                VdoExoPlayerBase.PlayerListener playerListener2 = (VdoExoPlayerBase.PlayerListener) this.parent;
                Track[] trackArr = (Track[]) this.payload;
                VdoExoPlayerBase vdoExoPlayerBase2 = playerListener2.owner;
                // Only type-3 tracks are handled; if several are in the array, each one is
                // compared and stored in turn, so the last one wins.
                for (Track track : trackArr) {
                    int i = track.type;
                    String str = track.label;
                    if (i == 3) {
                        SharedInstance instance3 = SharedInstance.getInstance();
                        Context context3 = vdoExoPlayerBase2.context;
                        instance3.getClass();
                        String string = context3.getSharedPreferences("com_ralronia_aegis_session", 0).getString("caption", null);
                        // A change is logged only when a caption label was already stored and
                        // differs, so the first selection after install is stored silently.
                        if (string != null && !string.equals(str)) {
                            AnalyticsSession analyticsSession2 = vdoExoPlayerBase2.eventLogger;
                            if (analyticsSession2 != null) {
                                analyticsSession2.addEvent("captionLanguageChange", "");
                            }
                        }
                        SharedInstance instance4 = SharedInstance.getInstance();
                        Context context4 = vdoExoPlayerBase2.context;
                        instance4.getClass();
                        context4.getSharedPreferences("com_ralronia_aegis_session", 0).edit().putString("caption", str).apply();
                    }
                }
                return;
            case 4:
                LoadSpecPreparer loadSpecPreparer = (LoadSpecPreparer) this.parent;
                Exception exc = (Exception) this.payload;
                // The preparer sets released in Session2.release(), so an error that arrives after
                // release is dropped instead of reported.
                if (loadSpecPreparer.released) {
                    return;
                }
                // Maps the failure to a code: a null exception gives 4102 with the type name
                // "NoOfflineMeta", a JSONException gives 3101, and anything else gives 5125 with
                // the exception's simple class name.
                int i2 = exc == null ? 4102 : exc instanceof JSONException ? 3101 : 5125;
                loadSpecPreparer.reportError(new ErrorResult(i2, ErrorMessages.getMessage(i2), new RequestError(exc == null ? "NoOfflineMeta" : exc.getClass().getSimpleName(), -1, null, exc == null ? null : exc.getMessage())));
                return;
            case 5:
                PlayerDelegate playerDelegate3 = (PlayerDelegate) this.parent;
                VideoSurfaceLayout videoSurfaceLayout = (VideoSurfaceLayout) this.payload;
                playerDelegate3.loadingView = new TextView(videoSurfaceLayout.getContext());
                String localizedString = PlayerUtils.INSTANCE.getLocalizedString(R.string.vdo_waiting_for_video, videoSurfaceLayout.getContext(), "VDO_WAITING_FOR_VIDEO");
                playerDelegate3.loadingView.setText(localizedString);
                // -1 is the ARGB value for opaque white.
                playerDelegate3.loadingView.setTextColor(-1);
                int i3 = -2;
                // -2 is WRAP_CONTENT for both sizes and 17 is Gravity.CENTER, so the label sits
                // centred in the surface layout.
                videoSurfaceLayout.addView(playerDelegate3.loadingView, new FrameLayout.LayoutParams(i3, i3, 17));
                return;
            case 6:
                VdoExoPlayerBase vdoExoPlayerBase3 = (VdoExoPlayerBase) this.parent;
                Annotation[] annotationArr = (Annotation[]) this.payload;
                // The listener is held through a weak reference; once it has been collected the
                // annotations are dropped.
                PlayerEvents.TrackListener trackListener = (PlayerEvents.TrackListener) vdoExoPlayerBase3.sessionRef.get();
                if (trackListener == null) {
                    return;
                }
                trackListener.onTracksChanged(annotationArr);
                return;
            case 7:
                // Here the exception is the parent and the listener is the payload, the reverse of
                // the other kinds.
                Exception exc2 = (Exception) this.parent;
                SubtitleSearchListener subtitleSearchListener = (SubtitleSearchListener) this.payload;
                // An unknown host maps to NETWORK_ERROR, a malformed URL to INVALID_FILE_URL, and
                // every other exception to UNABLE_TO_PARSE_CAPTION_FILE.
                if (exc2 instanceof UnknownHostException) {
                    subtitleSearchListener.onError(SubtitleSearchListener.Error.NETWORK_ERROR);
                    return;
                } else if (exc2 instanceof MalformedURLException) {
                    subtitleSearchListener.onError(SubtitleSearchListener.Error.INVALID_FILE_URL);
                    return;
                } else {
                    subtitleSearchListener.onError(SubtitleSearchListener.Error.UNABLE_TO_PARSE_CAPTION_FILE);
                    return;
                }
            case 8:
                ((SubtitleSearchListener) this.parent).onSubtitlesParsed((ArrayList) this.payload);
                return;
            case 9:
                CmcdDefaults cmcdDefaults = (CmcdDefaults) this.parent;
                Context context5 = (Context) this.payload;
                CmcdDefaults cmcdDefaults2 = CmcdDefaults.instance;
                Map cache = ManifestUtils.cache;
                // remove the downloaded manifest files from app storage
                if (context5 != null) {
                    File[] files = context5.getFilesDir().listFiles(new MpdFileFilter());
                    if (files != null) {
                        for (File file : files) {
                            // A failed delete is only logged; the loop goes on with the remaining
                            // files.
                            if (!file.delete()) {
                                Log.w("UtilsMPD", "Failed to delete file: " + file.getName());
                            }
                        }
                    }
                }
                OfflineStore offlineStore = cmcdDefaults.offlineStore;
                if (offlineStore != null) {
                    // Deletes every row of media_item_detail, then clears the reference so a later
                    // run skips the database step.
                    offlineStore.database.getReadableDatabase().execSQL("delete from media_item_detail");
                    cmcdDefaults.offlineStore = null;
                }
                return;
            case 10:
                HlsSource hlsSource = (HlsSource) this.parent;
                PlayerEvents.PrepareParams prepareParams = (PlayerEvents.PrepareParams) this.payload;
                CookieManager manager = HlsSource.cookieManager;
                try {
                    // Loads metadata with the one-time password from the init params; any failure
                    // is turned into a handler message instead of being thrown.
                    hlsSource.loadMeta(prepareParams.initParams.otp);
                    return;
                } catch (IOException e) {
                    Log.getStackTraceString(e);
                    String message = ErrorMessages.getMessage(5124);
                    RequestError requestError = new RequestError("IOException", -1, null, e.getMessage());
                    // Posts message what=1 carrying an ErrorResult: 5124 for I/O failures and 3100
                    // for JSON failures (see the catch below), each with a RequestError named
                    // after the exception type.
                    hlsSource.handler.obtainMessage(1, new ErrorResult(5124, message, requestError)).sendToTarget();
                    return;
                } catch (JSONException e2) {
                    Log.getStackTraceString(e2);
                    String message2 = ErrorMessages.getMessage(3100);
                    RequestError requestError2 = new RequestError("JSONException", -1, null, e2.getMessage());
                    hlsSource.handler.obtainMessage(1, new ErrorResult(3100, message2, requestError2)).sendToTarget();
                    return;
                }
            default:
                // Same forwarding as kind 6, but the parent is cast to HlsSource; every kind value
                // without its own case lands here.
                VdoExoPlayerBase vdoExoPlayerBase4 = (HlsSource) this.parent;
                Annotation[] annotationArr2 = (Annotation[]) this.payload;
                CookieManager manager2 = HlsSource.cookieManager;
                PlayerEvents.TrackListener trackListener2 = (PlayerEvents.TrackListener) vdoExoPlayerBase4.sessionRef.get();
                if (trackListener2 == null) {
                    return;
                }
                trackListener2.onTracksChanged(annotationArr2);
                return;
        }
    }
}
