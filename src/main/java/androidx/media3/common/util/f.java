/*
 * Runs one of many short deferred actions, picked by the int kind stored in field a, with up to
 * three arguments held as untyped objects in b, c_3 and d_2. A caller builds an f with a kind and
 * matching arguments, then hands it to an executor or handler, and run() switches on the kind,
 * casts the slots to the types that case needs and makes the call. A kind whose slots hold other
 * types fails with a ClassCastException at run time. Kind 26 also reads and fills a static map of
 * download managers shared by every instance, under the b_2 class lock.
 */
package androidx.media3.common.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.LruCache;
import android.webkit.WebView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.compose.foundation.gestures.k;
import androidx.core.graphics.drawable.DrawableKt;
import androidx.media3.common.Format;
import androidx.media3.datasource.cache.NoOpCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.analytics.r;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.audio.AudioTrackAudioOutput;
import androidx.media3.exoplayer.audio.n;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.drm.KeyRequestInfo;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.offline.DownloadRequest;
import androidx.media3.exoplayer.video.VideoRendererEventListener;
import androidx.media3.session.SessionResult;
import androidx.media3.session.k0;
import androidx.work.Logger;
import androidx.work.WorkerParameters;
import androidx.work.impl.ExecutionListener;
import androidx.work.impl.Processor;
import androidx.work.impl.StartStopToken;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkLauncherImpl;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkerWrapper;
import androidx.work.impl.model.WorkGenerationalId;
import androidx.work.impl.model.WorkSpecKt;
import androidx.work.impl.utils.CancelWorkRunnable;

import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.impl.zzo;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.backends.TransportBackend;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.google.common.base.Charsets;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.onesignal.core.activities.PermissionsActivity;
import com.onesignal.core.internal.application.impl.ApplicationService;
import com.payu.assetprovider.BitmapCallback;
import com.payu.assetprovider.enums.DrawableType;
import com.payu.assetprovider.model.ImageDetails;
import com.payu.base.listeners.BaseTransactionListener;
import com.payu.base.listeners.OnFetchImageListener;
import com.payu.base.models.ImageParam;
import com.payu.base.models.PaymentFlowState;
import com.payu.base.models.PaymentModel;
import com.payu.base.models.PaymentOption;
import com.payu.base.models.PaymentState;
import com.payu.base.models.PaymentType;
import com.payu.checkoutpro.layers.PayUbizApiLayer;
import com.payu.checkoutpro.models.t;
import com.payu.checkoutpro.parser.CheckoutProCallbackToJSONParser;
import com.payu.otpassist.OtpAssistFragment;
import com.payu.ui.model.managers.OfferFilterManager;
import com.payu.ui.model.utils.AnalyticsUtils;
import com.payu.ui.view.activities.CheckoutActivity;
import com.payu.ui.view.fragments.m;
import com.payu.ui.viewmodel.z0;

import dev.flutter.packages.interactive_media_ads.FlutterError;
import dev.flutter.packages.interactive_media_ads.InteractiveMediaAdsLibraryPigeonProxyApiRegistrar;
import dev.flutter.packages.interactive_media_ads.VideoAdPlayerProxyApi;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.firebase.auth.FlutterFirebaseAuthUser;
import io.flutter.plugins.firebase.auth.GeneratedAndroidFirebaseAuth;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

public final class f implements Runnable {
    /**
     * Selects the switch case in run(); values 0 to 27 have their own case and any other value
     * goes to default.
     */
    public final int a;
    /**
     * b, c_3 and d_2 are the case's arguments; which type each holds is fixed by the case that a
     * selects.
     */
    public final Object b;
    public final Object c_3;
    public final Object d_2;

    // Download managers already built for kind 26, keyed by absolute storage folder path. Only
    // read or written while holding the b_2 class lock.
    private static final HashMap<String, DownloadManager> downloadManagers = new HashMap<>();

    /**
     * Stores the three objects in order into b, c_3 and d_2, unlike the constructor taking kind
     * third, which puts its first object into c_3.
     */
    public f(int kind, Object first, Object second, Object third, boolean flag) {
        this.a = kind;
        this.b = first;
        this.c_3 = second;
        this.d_2 = third;
    }

    /**
     * Runs for kind 26. It builds a DownloadManager for the download's storage folder, or reuses the
     * one built before for that folder, registers the tracker's listener, and hands the download to
     * the tracker.
     */
    private final void a() {
        com.ralronia.aegis.core.j.a_2 downloadTracker = (com.ralronia.aegis.core.j.a_2) this.c_3;
        Download download = (Download) this.b;
        String drm = (String) this.d_2;
        Context context = downloadTracker.a;
        DownloadRequest downloadRequest = download.a;
        DownloadManager downloadManager;
        // Cache and manager are looked up or created while holding the b_2 class lock, so this runs
        // one at a time with any other code that locks the same class.
        synchronized (com.ralronia.aegis.core.j.b_2.class) {
            File localStorageDir;

            try {
                // The request's byte array g is read as a JSON document decoded with Charsets.a;
                // malformed text or a missing "localStorageFolder" key both end in the catch
                // below.
                JSONObject json = new JSONObject(new String(downloadRequest.g, Charsets.a));

                String folderPath = json.getString("localStorageFolder");
                localStorageDir = new File(folderPath);
            } catch (JSONException e) {
                String errString = Log.getStackTraceString(e);
                char[] charTable = com.ralronia.aegis.core.t.d.a;
                // Fallback folder is an "exoplayer" subfolder of b_2.e(context), so every request
                // without a usable folder shares one manager.
                localStorageDir = new File(com.ralronia.aegis.core.j.b_2.e(context), "exoplayer");
            }

            // The map is keyed by absolute path, so a relative and an absolute spelling of the
            // same folder resolve to the same manager.
            String folderKey = localStorageDir.getAbsolutePath();
            downloadManager = downloadManagers.get(folderKey);
            if (downloadManager == null) {
                // Building the cache only when no manager exists for the key keeps one SimpleCache
                // per folder; media3's SimpleCache rejects a second instance on a folder already
                // in use. NoOpCacheEvictor means downloaded data is never evicted for space.
                SimpleCache dCache = new SimpleCache(localStorageDir, new NoOpCacheEvictor(), com.ralronia.aegis.core.j.b_2.c(context));
                // One pool of six threads is created per storage folder, together with its manager.
                downloadManager = new DownloadManager(context, com.ralronia.aegis.core.j.b_2.c(context), dCache, com.ralronia.aegis.core.j.b_2.j(context), Executors.newFixedThreadPool(6));
                downloadManagers.put(folderKey, downloadManager);
            }
        }
        // These three calls run outside the lock and on every call, whether the manager was just
        // built or taken from the map.
        downloadManager.e.add(downloadTracker.l);
        downloadManager.c(drm);
        downloadTracker.e(download);
    }

    @Override // java.lang.Runnable
    public final void run() {
        boolean reschedule;
        switch (this.a) {
            case 0:
                ListenableFuture inputFuture = (ListenableFuture) this.c_3;
                SettableFuture outputFuture = (SettableFuture) this.b;
                AsyncFunction function = (AsyncFunction) this.d_2;
                int futureUtilRead = Util.a;
                Object input;
                try {
                    // Futures.b reads the finished input's value; its failures are sorted below so
                    // the output future fails or cancels the same way the input did.
                    input = Futures.b(inputFuture);
                } catch (ExecutionException execution) {
                    Throwable cause = execution.getCause();
                    if (cause == null) {
                        // An ExecutionException without a cause is itself passed on, so the output
                        // always gets a non-null failure.
                        cause = execution;
                    }
                    outputFuture.n(cause);
                    return;
                } catch (CancellationException unused) {
                    // A cancelled input cancels the output without interrupting it, since cancel
                    // is called with false.
                    outputFuture.cancel(false);
                    return;
                } catch (Error error) {
                    outputFuture.n(error);
                    return;
                } catch (RuntimeException exception) {
                    outputFuture.n(exception);
                    return;
                }
                try {
                    // The function's result goes to outputFuture.o; anything the function throws,
                    // checked or not, fails the output through n instead of escaping run().
                    outputFuture.o(function.apply(input));
                } catch (Throwable th) {
                    outputFuture.n(th);
                }
                return;
            case 1:
                SettableFuture settableFuture = (SettableFuture) this.b;
                k0 sessionTask = (k0) this.c_3;
                SessionResult sessionResult = (SessionResult) this.d_2;
                int sessionUtilRead = Util.a;
                try {
                    // An output future cancelled before this runs skips the task entirely, so the
                    // task's side effects never happen.
                    if (settableFuture.isCancelled()) {
                        return;
                    }
                    sessionTask.run();
                    // The result was fixed when this runnable was built; the task only has to
                    // finish without throwing for it to be delivered.
                    settableFuture.m(sessionResult);
                } catch (Throwable th) {
                    settableFuture.n(th);
                }
                return;
            case 2:
                AudioRendererEventListener.EventDispatcher eventDispatcher = (AudioRendererEventListener.EventDispatcher) this.c_3;
                Format format = (Format) this.b;
                DecoderReuseEvaluation decoderReuseEvaluation = (DecoderReuseEvaluation) this.d_2;
                AudioRendererEventListener audioRendererEventListener = eventDispatcher.b;
                int audioUtilRead = Util.a;
                audioRendererEventListener.j(format, decoderReuseEvaluation);
                return;
            case 3:
                AudioTrack audioTrack = (AudioTrack) this.c_3;
                Handler handler = (Handler) this.b;
                ListenerSet listenerSet = (ListenerSet) this.d_2;
                // The finally block runs even when flush or release throws, so the listener notice
                // and the count below always happen.
                try {
                    audioTrack.flush();
                    audioTrack.release();
                } finally {
                    // Posting only to a live looper thread avoids queueing a notice that a
                    // finished thread would never run.
                    if (handler.getLooper().getThread().isAlive()) {
                        handler.post(new n(listenerSet, 1));
                    }
                    synchronized (AudioTrackAudioOutput.r) {
                        // t counts releases still pending; for example with two pending, the first
                        // leaves 1 and keeps the executor, and the second reaches 0 and shuts it
                        // down and clears s.
                        int remaining = AudioTrackAudioOutput.t - 1;
                        AudioTrackAudioOutput.t = remaining;
                        if (remaining == 0) {
                            ExecutorService executorService = AudioTrackAudioOutput.s;
                            // getClass() throws NullPointerException if s is null, before shutdown
                            // is tried.
                            executorService.getClass();
                            executorService.shutdown();
                            AudioTrackAudioOutput.s = null;
                        }
                    }
                }
                return;
            case 4:
                DrmSessionEventListener.EventDispatcher eventDispatcher2 = (DrmSessionEventListener.EventDispatcher) this.c_3;
                DrmSessionEventListener drmSessionEventListener = (DrmSessionEventListener) this.b;
                Exception exception2 = (Exception) this.d_2;
                // The listener gets the dispatcher's a and b values ahead of the exception, on the
                // thread running this.
                drmSessionEventListener.L(eventDispatcher2.a, eventDispatcher2.b, exception2);
                return;
            case 5:
                DrmSessionEventListener.EventDispatcher eventDispatcher3 = (DrmSessionEventListener.EventDispatcher) this.c_3;
                DrmSessionEventListener drmSessionEventListener2 = (DrmSessionEventListener) this.b;
                KeyRequestInfo keyRequestInfo = (KeyRequestInfo) this.d_2;
                drmSessionEventListener2.E(eventDispatcher3.a, eventDispatcher3.b, keyRequestInfo);
                return;
            case 6:
                VideoRendererEventListener.EventDispatcher eventDispatcher4 = (VideoRendererEventListener.EventDispatcher) this.c_3;
                Format format2 = (Format) this.b;
                DecoderReuseEvaluation decoderReuseEvaluation2 = (DecoderReuseEvaluation) this.d_2;
                VideoRendererEventListener videoRendererEventListener = eventDispatcher4.b;
                int videoUtilRead = Util.a;
                videoRendererEventListener.q(format2, decoderReuseEvaluation2);
                return;
            case 7:
                Processor processor = (Processor) this.b;
                ListenableFuture resultFuture = (ListenableFuture) this.c_3;
                WorkerWrapper wrapper = (WorkerWrapper) this.d_2;
                String tag = Processor.l;
                boolean needsReschedule = true;
                try {
                    // get() blocks until the worker's future finishes; an interrupt or failure
                    // counts as needing a reschedule.
                    Object futureValue = resultFuture.get();
                    reschedule = ((Boolean) futureValue).booleanValue();
                } catch (InterruptedException | ExecutionException ignored) {
                    reschedule = needsReschedule;
                }
                // Removal, logging and listener calls all happen while holding processor.k, so
                // listeners are called with that lock held.
                synchronized (processor.k) {
                    WorkGenerationalId workGenerationalId = WorkSpecKt.a(wrapper.a);
                    String workSpecId = workGenerationalId.a;
                    // Removing only when the stored wrapper is this one leaves a newer wrapper
                    // registered under the same id in place.
                    if (processor.c(workSpecId) == wrapper) {
                        processor.b(workSpecId);
                    }
                    Logger workLogger = Logger.e();
                    String simpleName = processor.getClass().getSimpleName();
                    StringBuilder sb = new StringBuilder();
                    sb.append(simpleName);
                    sb.append(" ");
                    sb.append(workSpecId);
                    sb.append(" executed; reschedule = ");
                    sb.append(reschedule);
                    workLogger.a(tag, sb.toString());
                    Iterator listenerIterator = processor.j.iterator();
                    while (listenerIterator.hasNext()) {
                        ((ExecutionListener) listenerIterator.next()).c(workGenerationalId, reschedule);
                    }
                }
                return;
            case 8:
                WorkLauncherImpl workLauncherImpl = (WorkLauncherImpl) this.c_3;
                StartStopToken startStopToken = (StartStopToken) this.b;
                WorkerParameters.RuntimeExtras runtimeExtras = (WorkerParameters.RuntimeExtras) this.d_2;
                workLauncherImpl.a.g(startStopToken, runtimeExtras);
                return;
            case 9:
                WorkDatabase workDatabase = (WorkDatabase) this.c_3;
                String workKey = (String) this.b;
                WorkManagerImpl workManagerImpl = (WorkManagerImpl) this.d_2;
                // Each id that u().i returns for this key is cancelled in turn; an empty result
                // cancels nothing.
                Iterator idIterator = workDatabase.u().i(workKey).iterator();
                while (idIterator.hasNext()) {
                    CancelWorkRunnable.a(workManagerImpl, (String) idIterator.next());
                }
                return;
            case 10:
                MethodChannel.Result result = (MethodChannel.Result) this.c_3;
                String errorCode = (String) this.b;
                String errorMessage = (String) this.d_2;
                // With no result to reply to, the failure is only logged as a warning and no reply
                // is sent.
                if (result != null) {
                    result.error(errorCode, errorMessage, null);
                } else {
                    Log.w("ffmpeg-kit-flutter", k.r("ResultHandler can not send failure response ", errorCode, ":", errorMessage, " on a null method call result."));
                }
                return;
            case 11:
                throw null;
            case 12:
                DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter = (DeviceEventManagerModule.RCTDeviceEventEmitter) this.c_3;
                String eventName = (String) this.b;
                Object eventData = this.d_2;
                // Event name and data are forwarded unchanged to invokeMethod on the emitter's b.
                eventEmitter.b.invokeMethod(eventName, eventData);
                return;
            case 13:
                DefaultScheduler defaultScheduler = (DefaultScheduler) this.c_3;
                TransportContext transportContext = (TransportContext) this.b;
                EventInternal event = (EventInternal) this.d_2;
                java.util.logging.Logger logger = DefaultScheduler.f;
                try {
                    // The backend is looked up by the name that transportContext.b() returns.
                    TransportBackend transportBackend = defaultScheduler.c.get(transportContext.b());
                    // An unknown backend only logs a warning, and the event is dropped.
                    if (transportBackend == null) {
                        String message = "Transport backend '" + transportContext.b() + "' is not registered";
                        logger.warning(message);
                        new IllegalArgumentException(message);
                    } else {
                        // The backend returns its own version of the event, and that version, not
                        // the original, is handed to e.b wrapped in an r of kind 3.
                        EventInternal backendEvent = transportBackend.a(event);
                        defaultScheduler.e.b(new r(defaultScheduler, transportContext, 3, backendEvent));
                    }
                } catch (Exception e3) {
                    logger.warning("Error scheduling event " + e3.getMessage());
                }
                return;
            case 14:
                PermissionsActivity.a((PermissionsActivity) this.c_3, (String[]) this.b, (int[]) this.d_2);
                return;
            case 15:
                ApplicationService.f((ApplicationService) this.c_3, (Runnable) this.b, (ApplicationService) this.d_2);
                return;
            case 16:
                ImageDetails imageDetails = (ImageDetails) this.c_3;
                Context context = (Context) this.b;
                ExecutorService assetExecutor = com.payu.assetprovider.a_2.a;
                String imageUrl = imageDetails.getImageUrl();
                LruCache imageCache = com.payu.assetprovider.imagecache.b_2.a;
                ImageDetails cachedDetails = (ImageDetails) imageCache.get(imageUrl);
                // The cached entry is reused when it is at least as new as the request; with a
                // cached updatedOn of 7, a request at 5 or 7 reuses it while one at 9 fetches
                // again.
                if (cachedDetails != null && imageDetails.getUpdatedOn() <= cachedDetails.getUpdatedOn()) {
                    imageDetails.setDrawableType(cachedDetails.getDrawableType());
                    imageDetails.setImage(cachedDetails.getImage());
                } else {
                    com.payu.assetprovider.task.base.c task = new com.payu.assetprovider.task.a_2();
                    String[] params = {imageUrl};
                    Executor executor = task.f;
                    // A task whose state a is not 1 is checked by svgHandler.c.a, where 1 means it
                    // is already running and 2 means it already ran; each task instance can run
                    // only once.
                    if (task.a != 1) {
                        int status = com.payu.assetprovider.svgHandler.c.a(task.a);
                        if (status == 1) {
                            throw new IllegalStateException("Cannot execute task: the task is already running.");
                        }
                        if (status == 2) {
                            throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
                        }
                    }
                    // State is set to 2 before the parameters are stored and the task's e is
                    // started on its own executor f.
                    task.a = 2;
                    task.d.a = params;
                    executor.execute(task.e);
                    ImageDetails fetchedDetails;
                    try {
                        // This thread blocks until the fetch ends; a checked exception from get()
                        // is rethrown unchanged through rethrow$.
                        fetchedDetails = (ImageDetails) task.e.get();
                    } catch (Exception e) {
                        throw rethrow$(e);
                    }
                    Object image = fetchedDetails != null ? fetchedDetails.getImage() : null;
                    // A default drawable is used only when the fetch gave no image and a default
                    // id exists; this fallback is not cached, so the next request fetches again.
                    if (image == null && imageDetails.getDefaultDrawableId() != null) {
                        Drawable drawable = AppCompatResources.a(context, imageDetails.getDefaultDrawableId());
                        imageDetails.setImage(drawable != null ? DrawableKt.a(drawable) : null);
                        imageDetails.setDrawableType(DrawableType.Bitmap);
                    } else {
                        imageDetails.setImage(image);
                        imageDetails.setDrawableType(fetchedDetails != null ? fetchedDetails.getDrawableType() : null);
                        // Any other outcome is cached under the URL, including a null image when
                        // no default drawable id is set.
                        imageCache.put(imageUrl, imageDetails);
                    }
                }
                // The details are posted through com.payu.assetprovider.a_2.b whether they came
                // from the cache, the fetch or the default drawable.
                com.payu.assetprovider.a_2.b.post(new androidx.compose.material.ripple.a_2(imageDetails, 26));
                return;
            case 17:
                BitmapCallback bitmapCallback = (BitmapCallback) this.c_3;
                String imageKey = (String) this.b;
                ImageDetails imageDetails2 = (ImageDetails) this.d_2;
                ExecutorService callbackExecutor = com.payu.assetprovider.a_2.a;
                bitmapCallback.onBitmapReceived(imageKey, imageDetails2);
                return;
            case 18:
                PayUbizApiLayer.a((ImageParam) this.c_3, (PayUbizApiLayer) this.b, (OnFetchImageListener) this.d_2);
                return;
            case 19:
                t checkoutModel = (t) this.c_3;
                WebView webView = (WebView) this.b;
                Object properties = this.d_2;
                BaseTransactionListener baseTransactionListener = checkoutModel.i;
                // Without a transaction listener on the model, the WebView properties are silently
                // dropped.
                if (baseTransactionListener != null) {
                    baseTransactionListener.setWebViewProperties(webView, properties);
                }
                return;
            case 20:
                CheckoutProCallbackToJSONParser.a((CheckoutProCallbackToJSONParser) this.c_3, (HashMap) this.b, (Function1) this.d_2);
                return;
            case 21:
                OtpAssistFragment.a((OtpAssistFragment) this.c_3, (Context) this.b, (Intent) this.d_2);
                return;
            case 22:
                CheckoutActivity checkoutActivity = (CheckoutActivity) this.c_3;
                String info = (String) this.b;
                String errMsg = (String) this.d_2;
                z0 viewModel = checkoutActivity.c;
                // Nothing happens while the activity has no view model in c.
                if (viewModel != null) {
                    z0.C(viewModel, info, errMsg, null, null, 28);
                }
                return;
            case 23:
                final ArrayList emiTenureModelList = (ArrayList) this.c_3;
                PaymentModel paymentModel = (PaymentModel) this.b;
                z0 checkoutViewModel = (z0) this.d_2;
                PaymentFlowState paymentFlowState = paymentModel.getPaymentFlowState();
                // Payment state is null when the model has no flow state, and it is stored in the
                // arguments that way.
                PaymentState paymentState = paymentFlowState != null ? paymentFlowState.getPaymentState() : null;
                m emiTenureListFragment = new m();
                Bundle arguments = new Bundle();
                arguments.putParcelableArrayList("emiList", emiTenureModelList);
                arguments.putSerializable("paymentState", paymentState);
                emiTenureListFragment.setArguments(arguments);
                // Offers for the EMI tenures are handled before the fragment is shown through s.
                OfferFilterManager.INSTANCE.handleOfferListForEMITenures$one_payu_ui_sdk_android_release(emiTenureModelList, checkoutViewModel);
                checkoutViewModel.s(emiTenureListFragment, null, null);
                PaymentOption bankOption = paymentModel.getPaymentOption();
                String bankName = bankOption != null ? bankOption.getBankName() : null;
                PaymentOption typeOption = paymentModel.getPaymentOption();
                PaymentType paymentType = typeOption != null ? typeOption.getPaymentType() : null;
                // Bank name and payment type are both null when the model has no payment option.
                AnalyticsUtils.INSTANCE.logL3CTAClickEvent(checkoutViewModel.q0, bankName, paymentType);
                return;
            case 24:
                com.ralronia.aegis.core.d.g sessionReporter = (com.ralronia.aegis.core.d.g) this.c_3;
                String mediaId = (String) this.b;
                String sessionId = (String) this.d_2;
                com.ralronia.aegis.core.k.c offlineStore = sessionReporter.F;
                ContentValues values = new ContentValues();
                values.put("mediaId", mediaId);
                values.put("sessionId", sessionId);
                boolean inserted = false;
                try {
                    // One row with mediaId and sessionId is written to the "sessions" table of the
                    // offline store; an SQLiteException is caught, so a failed write never reaches
                    // the caller and leaves inserted false.
                    inserted = offlineStore.j("sessions", values);
                } catch (SQLiteException e4) {
                    String errString2 = Log.getStackTraceString(e4);
                    char[] charTable = com.ralronia.aegis.core.t.d.a;
                }
                if (!inserted) {
                    char[] charTable = com.ralronia.aegis.core.t.d.a;
                }
                return;
            case 25:
                com.ralronia.aegis.core.f.f metaFetcher = (com.ralronia.aegis.core.f.f) this.c_3;
                String fetchId = (String) this.b;
                String errMsg2 = (String) this.d_2;
                // Reading g and calling it while holding metaFetcher's monitor serializes this
                // with other code synchronized on the same object; a null listener means the error
                // is dropped.
                synchronized (metaFetcher) {
                    com.ralronia.aegis.core.f.f.b_2 fetchListener = metaFetcher.g;
                    if (fetchListener != null) {
                        fetchListener.b(fetchId, errMsg2);
                    }
                }
                return;
            case 26:
                a();
                return;
            case 27:
                VideoAdPlayerProxyApi.VideoAdPlayerImpl videoAdPlayerImpl = (VideoAdPlayerProxyApi.VideoAdPlayerImpl) this.c_3;
                AdMediaInfo adMediaInfo = (AdMediaInfo) this.b;
                zzo podInfo = (zzo) this.d_2;
                VideoAdPlayerProxyApi videoAdPlayerProxyApi = videoAdPlayerImpl.a;
                dev.flutter.packages.interactive_media_ads.a_2 reply = new dev.flutter.packages.interactive_media_ads.a_2();
                InteractiveMediaAdsLibraryPigeonProxyApiRegistrar interactiveMediaAdsLibraryPigeonProxyApiRegistrar = videoAdPlayerProxyApi.b;
                // The loadAd message is sent only when the registrar's b flag is clear and its
                // instance manager c holds this player; in both other branches nothing is sent to
                // Dart.
                if (interactiveMediaAdsLibraryPigeonProxyApiRegistrar.b) {
                    new FlutterError("ignore-calls-error", "Calls to Dart are being ignored.", "");
                } else if (!interactiveMediaAdsLibraryPigeonProxyApiRegistrar.c.c(videoAdPlayerImpl)) {
                    new FlutterError("missing-instance-error", "Callback to `VideoAdPlayer.loadAd` failed because native instance was not in the instance manager.", "");
                } else {
                    // The message carries the player, the media info and the pod info in that
                    // order, and the reply is handled by g with reply and 4.
                    new BasicMessageChannel(interactiveMediaAdsLibraryPigeonProxyApiRegistrar.a, "dev.flutter.pigeon.interactive_media_ads.VideoAdPlayer.loadAd", interactiveMediaAdsLibraryPigeonProxyApiRegistrar.a()).send(CollectionsKt.I(videoAdPlayerImpl, adMediaInfo, podInfo), new dev.flutter.packages.interactive_media_ads.g(reply, 4));
                }
                return;
            default:
                // Any kind without its own case, including negative values or values above 27,
                // ends up here.
                GeneratedAndroidFirebaseAuth.AuthPigeonFirebaseApp flutterApp = (GeneratedAndroidFirebaseAuth.AuthPigeonFirebaseApp) this.c_3;
                GeneratedAndroidFirebaseAuth.Result authResult = (GeneratedAndroidFirebaseAuth.Result) this.b;
                Boolean bool = (Boolean) this.d_2;
                FlutterFirebaseAuthUser.F(flutterApp, authResult, bool);
                return;
        }
    }

    /**
     * Fixes the kind to 13 and places scheduler, context and event in the slots that case 13
     * reads.
     */
    public f(DefaultScheduler defaultScheduler, TransportContext transportContext, androidx.privacysandbox.ads.adservices.adselection.a_2 guard, EventInternal eventInternal) {
        this.a = 13;
        this.c_3 = defaultScheduler;
        this.b = transportContext;
        this.d_2 = eventInternal;
    }

    /**
     * Places the first object into c_3 and the second into b, the order that most run() cases read
     * them in.
     */
    public f(Object first, Object second, int kind, Object third) {
        this.a = kind;
        this.c_3 = first;
        this.b = second;
        this.d_2 = third;
    }

    // Rethrows a checked exception unchanged, without declaring or wrapping it.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The unchecked cast lets a checked Throwable leave without a throws clause; the
        // RuntimeException return type lets callers write throw, though no value ever returns.
        throw (T) thrown;
    }
}
