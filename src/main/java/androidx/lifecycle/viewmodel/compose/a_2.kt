/*
 * Wraps two untyped values and an integer kind tag, and implements many unrelated callback
 * interfaces from media, payment, background-job, dependency-injection and plugin APIs. Each
 * callback casts first and second to the types that its own flow expects, then forwards them
 * together with the callback's arguments to the matching library call. Callbacks that several
 * callers share, such as the download-status, critical-section and analytics-listener ones, choose
 * their branch by kind. The values and the tag are fixed when the object is built, so the callback
 * that runs must match the kind and the argument types it was built with, or a cast fails at run
 * time.
 */
package androidx.lifecycle.viewmodel.compose

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Trace
import android.util.Log
import androidx.compose.foundation.gestures.k
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.media3.common.AudioAttributes
import androidx.media3.common.FlagSet
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.util.ListenerSet
import androidx.media3.exoplayer.DecoderCounters
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import androidx.window.area.WindowAreaControllerImpl
import androidx.window.extensions.core.util.function.Consumer
import androidx.work.DirectExecutor
import com.facebook.react.bridge.Arguments
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.cast.MediaSeekOptions
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.components.Component
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import com.payu.india.Interfaces.HashCompletionListener
import com.payu.india.Model.DeviceIdRequest
import com.payu.india.Model.PayuConfig
import com.payu.india.Payu.V2ApiHelper
import com.payu.india.Tasks.UpdateDeviceIdTask
import com.payu.india.Tasks.V2ApiTask
import com.phonepe.intent.sdk.api.PhonePe
import com.phonepe.intent.sdk.api.ShowPhonePeCallback
import com.phonepe.intent.sdk.api.UserValidityCallback
import com.reactnativestripesdk.pushprovisioning.TapAndPayProxy
import com.ralronia.aegis.cast.internal.CustomExpandedControlsActivity
import com.ralronia.aegis.core.config.f
import com.ralronia.aegis.core.clearstorage.e
import com.ralronia.aegis.core.clearstorage.j
import com.ralronia.aegis.offline.DownloadStatus
import com.ralronia.aegis.offline.OptionsDownloader
import com.ralronia.aegis.offline.VdoDownloadManager
import com.ralronia.aegis.player.internal.subtitle.SubtitleCue
import com.ralronia.aegis.ui.view.internal.b_2
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.videoplayer.VideoPlayer
import io.flutter.plugins.videoplayer.VideoPlayerPlugin
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import jmjou.jmjou_2
import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KProperty

/**
 * The casts to generic types such as ArrayList<DownloadStatus> or function types cannot be checked
 * at run time, so a wrong element or parameter type only fails later, where the value is used.
 */
@Suppress("UNCHECKED_CAST")
public class a_2(
    @JvmField public val first: Any?,
    @JvmField public val second: Any?,
    @JvmField public val kind: Int,
) : PropertyDelegateProvider<Any?, Any?>,
    ListenerSet.Event<Any?>,
    ListenerSet.IterationFinishedEvent<Any?>,
    Consumer<Any?>,
    CallbackToFutureAdapter.Resolver<Any?>,
    SynchronizationGuard.CriticalSection<Any?>,
    ComponentFactory<Any?>,
    HashCompletionListener,
    ShowPhonePeCallback,
    OnCompleteListener<Any?>,
    b_2.a_2,
    VdoDownloadManager.QueryResultListener,
    MethodChannel.MethodCallHandler,
    VideoPlayer.DisposeHandler {

    /**
     * timeMs is not stored, and kind 9 is fixed here; kind 9 matches no numbered case in
     * invoke(listener), so it reaches the else branch, which passes eventTime and output to the
     * listener's v method.
     */
    public constructor(eventTime: AnalyticsListener.EventTime, output: Any?, timeMs: Long) :
        this(eventTime, output, 9)

    /**
     * Fixes kind 12, which no when below tests; attachCompleter reads first as the executor and
     * second as the block without checking kind.
     */
    public constructor(executor: Executor, function: () -> Any?) : this(executor, function, 12)

    // This class supplies no property delegate.
    override fun provideDelegate(thisRef: Any?, property: KProperty<*>): Any? =
        throw AbstractMethodError()

    /**
     * Registers the received map under task.a with the helper singleton, stores task.b in a
     * one-element array while calling c on it with request.a(), and only then starts
     * UpdateDeviceIdTask with that array, so the task gets the already configured object.
     */
    override fun a(map: HashMap<String, String>) {
        val configs = arrayOfNulls<PayuConfig>(1)
        val task = first as V2ApiTask
        val request = second as DeviceIdRequest
        V2ApiHelper.d().f(task.a, map)
        task.b.also { configs[0] = it }.c(request.a())
        UpdateDeviceIdTask().b(configs)
    }

    override fun accept(value: Any?) {
        WindowAreaControllerImpl.a(first as WindowAreaControllerImpl, value as Int)
        throw NullPointerException()
    }

    /**
     * The same AtomicBoolean goes to the cancellation listener and to the runnable given to the
     * executor, so both work on one flag; the listener is registered before the block is handed to
     * the executor.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        val executor = first as Executor
        val block = second as () -> Any?
        val cancelled = AtomicBoolean(false)
        val cancelListener = androidx.work.b_2(cancelled, 1)
        val directExecutor = DirectExecutor.INSTANCE
        // When the completer has no cancellation future, no listener is registered and only the
        // runnable receives the flag.
        val cancellationFuture = completer.c
        if (cancellationFuture != null) {
            cancellationFuture.addListener(cancelListener, directExecutor)
        }
        executor.execute(androidx.work.c(cancelled, completer, block, 1))
        // The value returned from attachCompleter serves the adapter only as a descriptive tag for
        // the future, so Unit carries no result.
        return Unit
    }

    /**
     * Wraps the raw flags together with the collector's e value into an Events object, so each
     * listener gets the player and the events of one iteration.
     */
    override fun invoke(listener: Any?, flags: FlagSet) {
        val collector = first as DefaultAnalyticsCollector
        val player = second as Player
        (listener as AnalyticsListener).onEvents(player, AnalyticsListener.Events(flags, collector.e))
    }

    /**
     * Builds seek options whose position comes from the cue's a field, seeks through the
     * activity's J object, and only then dismisses the dialog.
     */
    override fun c(cue: SubtitleCue) {
        val activity: ExpandedControllerActivity = first as CustomExpandedControlsActivity
        val dialog: Dialog = second as AlertDialog
        val builder = MediaSeekOptions.Builder()
        builder.a = cue.a
        val options = builder.build()
        activity.J.q().y(options)
        dialog.dismiss()
    }

    /**
     * first names the trace section and second supplies the factory; the finally block closes the
     * section even when the factory throws, keeping begin and end paired.
     */
    override fun create(container: ComponentContainer): Any? {
        val name = first as String
        val component = second as Component<*>
        try {
            Trace.beginSection(name)
            return component.f.create(container)
        } finally {
            Trace.endSection()
        }
    }

    /**
     * Kind 21 merges new statuses into a held list and refreshes a screen; every other kind
     * replies to a plugin method call.
     */
    override fun e(list: ArrayList<DownloadStatus>) {
        when (kind) {
            21 -> {
                val host = first as e
                val statuses = second as ArrayList<DownloadStatus>
                val ids = ArrayList<String>()
                // Ids from the statuses already held come first, then those from the new list, so
                // ids keeps the order of statuses after addAll; for example, 2 held and 3 new give
                // 5 ids in matching order.
                for (status in statuses) {
                    ids.add(status.a.b)
                }
                for (status in list) {
                    ids.add(status.a.b)
                }
                statuses.addAll(list)
                host.o(ids, statuses)
                // The three views get listeners of the same class, told apart by the indexes 0, 1
                // and 2, and are set again each time results arrive.
                host.s.d.setOnClickListener(j(host, 0))
                host.s.e.setOnClickListener(j(host, 1))
                host.s.c.setOnClickListener(j(host, 2))
            }
            else -> {
                val result = first as MethodChannel.Result
                val context = second as Context
                // An empty result replies false; otherwise only the first status is checked, and
                // its f(context) value is the reply.
                if (list.isEmpty()) {
                    result.success(false)
                } else {
                    result.success(list[0].f(context))
                }
            }
        }
    }

    override fun execute(): Any? {
        when (kind) {
            // Kind 13 hands the events to the c object's o method; both branches return null,
            // because the critical section yields no value.
            13 -> {
                val uploader = first as Uploader
                val events = second as Iterable<PersistedEvent>
                uploader.c.o(events)
                return null
            }
            else -> {
                val uploader = first as Uploader
                // Each log source is reported once, with its count widened to Long; for example,
                // {"x" to 3} makes one call with 3L and INVALID_PAYLOD.
                for ((logSource, count) in second as HashMap<String, Int>) {
                    uploader.i.f(count.toLong(), LogEventDropped.Reason.INVALID_PAYLOD, logSource)
                }
                return null
            }
        }
    }

    /**
     * Kinds 1 to 8 pick the listener method that matches the type of second; any other kind, such
     * as 9 from the secondary constructor, calls v with second unchanged.
     */
    override fun invoke(listener: Any?) {
        when (kind) {
            1 -> {
                val eventTime = first as AnalyticsListener.EventTime
                val error = second as Exception
                (listener as AnalyticsListener).M(eventTime, error)
            }
            2 -> {
                val eventTime = first as AnalyticsListener.EventTime
                val parameters = second as PlaybackParameters
                (listener as AnalyticsListener).onPlaybackParametersChanged(eventTime, parameters)
            }
            3 -> {
                val eventTime = first as AnalyticsListener.EventTime
                val tracks = second as Tracks
                (listener as AnalyticsListener).onTracksChanged(eventTime, tracks)
            }
            4 -> {
                val eventTime = first as AnalyticsListener.EventTime
                val counters = second as DecoderCounters
                (listener as AnalyticsListener).F(eventTime, counters)
            }
            5 -> {
                val eventTime = first as AnalyticsListener.EventTime
                val attributes = second as AudioAttributes
                (listener as AnalyticsListener).onAudioAttributesChanged(eventTime, attributes)
            }
            6 -> {
                val eventTime = first as AnalyticsListener.EventTime
                val metadata = second as Metadata
                (listener as AnalyticsListener).onMetadata(eventTime, metadata)
            }
            7 -> {
                val eventTime = first as AnalyticsListener.EventTime
                val error = second as PlaybackException
                (listener as AnalyticsListener).C(eventTime, error)
            }
            8 -> {
                val eventTime = first as AnalyticsListener.EventTime
                val videoSize = second as VideoSize
                (listener as AnalyticsListener).onVideoSizeChanged(eventTime, videoSize)
            }
            else -> {
                val eventTime = first as AnalyticsListener.EventTime
                val output = second
                (listener as AnalyticsListener).v(eventTime, output)
            }
        }
    }

    /**
     * first holds the card's last four digits, and second is a three-argument callback that gets a
     * found flag, a token map and null.
     */
    override fun onComplete(task: Task<Any?>) {
        val lastFour = first as String
        val callback = second as (Any?, Any?, Any?) -> Any?
        if (task.isSuccessful) {
            val iterator = (task.result as List<*>).iterator()
            var token: Any?
            var matches: Boolean
            // Tokens are checked in list order, and the loop ends at the first whose reflected
            // getFpanLastFour equals lastFour; a reflection failure is logged and counts as a
            // mismatch, and an exhausted list reports false.
            do {
                if (!iterator.hasNext()) {
                    callback(false, null, null)
                    return
                }
                token = iterator.next()
                matches = try {
                    (Class.forName("com.google.android.gms.tapandpay.issuer.TokenInfo")
                        .getMethod("getFpanLastFour").invoke(token) as String).equals(lastFour)
                } catch (e: Exception) {
                    k.A(
                        "There was a problem getting the FPAN with Google TapAndPay: ", e.message,
                        "StripeTapAndPay"
                    )
                    false
                }
            } while (!matches)
            // cardLastFour and fpanLastFour hold the same value, and status goes through
            // TapAndPayProxy.a; if any reflective call throws, the map keeps the fields put so far
            // and is still reported with true.
            val map = Arguments.a()
            try {
                val tokenInfoClass = Class.forName("com.google.android.gms.tapandpay.issuer.TokenInfo")
                map.put("id", tokenInfoClass.getMethod("getIssuerTokenId").invoke(token) as String?)
                val fpanLastFour = tokenInfoClass.getMethod("getFpanLastFour").invoke(token) as String?
                map.put("cardLastFour", fpanLastFour)
                map.put("fpanLastFour", fpanLastFour)
                map.put("dpanLastFour", tokenInfoClass.getMethod("getDpanLastFour").invoke(token) as String?)
                map.put("issuer", tokenInfoClass.getMethod("getIssuerName").invoke(token) as String?)
                map.put(
                    "status",
                    TapAndPayProxy.a(tokenInfoClass.getMethod("getTokenState").invoke(token) as Int?)
                )
                map.put("network", tokenInfoClass.getMethod("getNetwork").invoke(token) as Int?)
                map.put(
                    "serviceProvider",
                    tokenInfoClass.getMethod("getTokenServiceProvider").invoke(token) as Int?
                )
            } catch (e: Exception) {
                k.A(
                    "There was a problem mapping the token information with Google TapAndPay: ", e.message,
                    "StripeTapAndPay"
                )
            }
            callback(true, map, null)
            return
        }
        // A failed task is logged and reported the same way as no matching token.
        Log.e("StripeTapAndPay", "Unable to fetch existing tokens from Google TapAndPay.")
        callback(false, null, null)
    }

    /**
     * first and second give the messenger and the name passed on to the plugin once the player is
     * disposed.
     */
    override fun onDispose() {
        VideoPlayerPlugin.a(first as BinaryMessenger, second as String)
    }

    /**
     * Every known method uses the downloader and callback fixed at construction; unknown method
     * names do nothing.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val downloader = first as OptionsDownloader
        val callback = second as OptionsDownloader.Callback
        when (call.method) {
            "cancel" -> {
                // Cancelling clears h_2 and calls c on any pending b, then clears j_2 and quits a
                // while holding the worker's monitor, so these two steps don't interleave with
                // other code synchronized on it.
                downloader.h_2 = null
                val pendingRequest: f? = downloader.b
                if (pendingRequest != null) {
                    pendingRequest.c()
                }
                val worker: com.ralronia.aegis.core.k.b_2? = downloader.a
                if (worker != null) {
                    synchronized(worker) {
                        worker.j_2 = null
                        worker.a.quit()
                    }
                }
            }
            "downloadOptionsWithOtp" -> {
                // otp and playbackInfo are required, and if either is missing no download starts;
                // customPlayerId may be null and is passed on as is.
                val arguments = call.arguments as HashMap<*, *>
                val otp = arguments["otp"] as String?
                val playbackInfo = arguments["playbackInfo"] as String?
                val customPlayerId = arguments["customPlayerId"] as String?
                if (otp != null && playbackInfo != null) {
                    downloader.b(otp, playbackInfo, customPlayerId, callback)
                }
            }
            "downloadOptionsWithToken" -> {
                // Same rule as the OTP branch: token and videoId are required, and customPlayerId
                // is optional.
                val arguments = call.arguments as HashMap<*, *>
                val token = arguments["token"] as String?
                val videoId = arguments["videoId"] as String?
                val customPlayerId = arguments["customPlayerId"] as String?
                if (token != null && videoId != null) {
                    downloader.c(token, videoId, customPlayerId, callback)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Kind 17 passes first as a jmjou_2 value with a ShowPhonePeCallback; every other kind passes
     * first as a String with a UserValidityCallback, choosing the matching irjuc overload.
     */
    override fun onResponse(response: Boolean) {
        when (kind) {
            17 -> PhonePe.irjuc(first as jmjou_2, second as ShowPhonePeCallback, response)
            else -> PhonePe.irjuc(first as String, second as UserValidityCallback, response)
        }
    }
}
