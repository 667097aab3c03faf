/*
 * Packs many small deferred actions into one Runnable type: a constructor stores an integer kind
 * and a target object, and run() casts the target to the type that kind expects and performs that
 * kind's single action. The cast happens only inside run(), so a target that does not match its
 * kind fails with a ClassCastException when the runnable executes, not when it is built. Instances
 * share no state, and since both fields are fixed at construction every run() call repeats the
 * same action on the same target.
 */
package androidx.compose.material.ripple

import android.os.Process
import android.os.Trace
import android.util.Log
import android.view.MotionEvent
import android.view.View

import androidx.collection.MutableIntList
import androidx.compose.ui.platform.AndroidComposeView
import androidx.compose.ui.platform.AndroidComposeViewAccessibilityDelegateCompat
import androidx.constraintlayout.helper.widget.Carousel
import androidx.core.util.Consumer
import androidx.credentials.exceptions.CreateCredentialUnknownException
import androidx.credentials.exceptions.GetCredentialUnknownException
import androidx.credentials.playservices.controllers.BeginSignIn.CredentialProviderBeginSignInController
import androidx.credentials.playservices.controllers.CreatePassword.CredentialProviderCreatePasswordController
import androidx.credentials.playservices.controllers.GetRestoreCredential.CredentialProviderGetDigitalCredentialController
import androidx.credentials.playservices.controllers.GetSignInIntent.CredentialProviderGetSignInIntentController
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import androidx.media3.exoplayer.analytics.m
import androidx.media3.exoplayer.smoothstreaming.SsMediaSource
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.window.layout.WindowLayoutInfo

import com.facebook.imagepipeline.core.PriorityThreadFactory
import com.flutter.stripe.StripeSdkGooglePayButtonPlatformView
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.material.button.MaterialButton
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.motion.MaterialBackOrchestrator
import com.google.firebase.events.EventHandler
import com.onesignal.common.threading.Waiter
import com.onesignal.core.internal.application.impl.ApplicationService
import com.onesignal.core.internal.purchases.impl.TrackGooglePurchase
import com.onesignal.core.internal.startup.StartupService
import com.onesignal.notifications.activities.NotificationOpenedActivityBase
import com.payu.assetprovider.BitmapCallback
import com.payu.assetprovider.model.ImageDetails
import com.payu.checkoutpro.PayUCheckoutPro
import com.payu.checkoutpro.b_2
import com.payu.checkoutpro.d

import io.flutter.plugin.common.MethodChannel
import io.opentelemetry.sdk.common.CompletableResultCode

import java.util.ArrayList
import java.util.concurrent.ExecutorService

import kotlinx.coroutines.Job

/**
 * Runnable that performs one of several actions, chosen by [a], on the target held in [b].
 */
class a_2 : Runnable {
    /**
     * Selects the branch taken by run(); fixed at construction.
     */
    @JvmField
    val a: Int

    /**
     * Target the chosen branch casts and acts on; only kinds 12 and 13 accept null, because only
     * their casts are nullable and their branches check for it.
     */
    @JvmField
    val b: Any?

    constructor(priorityThreadFactory: PriorityThreadFactory?, runnable: Runnable?) {
        // This form always yields kind 14, so run() will reset the calling thread's priority and
        // then run the wrapped runnable.
        this.a = 14
        this.b = runnable
    }

    constructor(obj: Any?, kind: Int) {
        this.a = kind
        this.b = obj
    }

    constructor(obj: Any?, obj2: Any?, kind: Int) {
        this.a = kind
        this.b = obj
    }

    override fun run() {
        // Kinds 0 through 28 each have a branch; every other value, including negatives, reaches
        // the final else, which casts the target to d.
        when (this.a) {
            0 -> RippleHostView.a(this.b as RippleHostView)
            1 -> {
                val android_compose_view = this.b as AndroidComposeView
                android_compose_view.D0 = false
                val motionEvent: MotionEvent = android_compose_view.v0
                // 10 is MotionEvent.ACTION_HOVER_EXIT; the stored event must still be that exit
                // before it is passed to Z, otherwise an IllegalStateException is thrown after D0
                // has already been cleared.
                if (motionEvent.actionMasked != 10) {
                    throw IllegalStateException("The ACTION_HOVER_EXIT event was not cleared.")
                }
                android_compose_view.Z(motionEvent)
            }
            2 -> {
                val androidComposeViewAccessibilityDelegateCompat = this.b as AndroidComposeViewAccessibilityDelegateCompat
                val list: MutableIntList = AndroidComposeViewAccessibilityDelegateCompat.N
                Trace.beginSection("measureAndLayout")
                try {
                    androidComposeViewAccessibilityDelegateCompat.a.a(true)
                } finally {
                    Trace.endSection()
                }
                Trace.beginSection("checkForSemanticsChanges")
                try {
                    androidComposeViewAccessibilityDelegateCompat.e()
                } finally {
                    Trace.endSection()
                }
                androidComposeViewAccessibilityDelegateCompat.I = false
            }
            3 -> {
                val carousel = this.b as Carousel
                carousel.r.setTransitionDuration(carousel.E)
                // Chooses the z target by comparing D with q, using w when D is below q and x
                // otherwise, both with duration E, the same value just set as the transition
                // duration; for example D = 2 and q = 3 picks w.
                if (carousel.D < carousel.q) {
                    carousel.r.z(carousel.w, carousel.E)
                } else {
                    carousel.r.z(carousel.x, carousel.E)
                }
            }
            // Kinds 4, 5 and 7 report the same selector-launch failure through each controller's
            // error callback, wrapped in the get or create exception type that controller uses.
            4 -> (this.b as CredentialProviderBeginSignInController).f
                .onError(GetCredentialUnknownException("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context."))
            5 -> (this.b as CredentialProviderCreatePasswordController).e
                .onError(CreateCredentialUnknownException("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context."))
            // Kind 6 reports a missing-provider-data failure instead of a launch failure.
            6 -> (this.b as CredentialProviderGetDigitalCredentialController).f
                .onError(GetCredentialUnknownException("No provider data returned."))
            7 -> (this.b as CredentialProviderGetSignInIntentController).f
                .onError(GetCredentialUnknownException("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context."))
            8 -> {
                val defaultAnalyticsCollector = this.b as DefaultAnalyticsCollector
                val eventTimeB: AnalyticsListener.EventTime = defaultAnalyticsCollector.v()
                // F receives the event time from v(), the event code 1028 and a callback built
                // from that same event time; f.d() runs only after F returns.
                defaultAnalyticsCollector.F(eventTimeB, 1028, androidx.media3.common.a_2(26, eventTimeB))
                defaultAnalyticsCollector.f.d()
            }
            9 -> {
                val ssMediaSource = this.b as SsMediaSource
                val i2 = SsMediaSource.C
                ssMediaSource.o0()
            }
            10 -> {
                val swipeRefreshLayout = this.b as SwipeRefreshLayout
                val i3 = SwipeRefreshLayout.LARGE
                swipeRefreshLayout.reset()
            }
            // Delivers a layout info that carries no display features.
            11 -> (this.b as Consumer<WindowLayoutInfo>).accept(WindowLayoutInfo(emptyList()))
            12 -> {
                // A null target is a no-op; otherwise the job is cancelled with no cause.
                val job = this.b as Job?
                if (job != null) {
                    job.cancel(null)
                }
            }
            13 -> {
                // Replies "not implemented" to the Flutter method call, or only logs a warning
                // when there is no result object to reply through.
                val result = this.b as MethodChannel.Result?
                if (result != null) {
                    result.notImplemented()
                } else {
                    Log.w("ffmpeg-kit-flutter", "ResultHandler can not send not implemented response on a null method call result.")
                }
            }
            14 -> {
                val runnable = this.b as Runnable
                try {
                    // 0 is Process.THREAD_PRIORITY_DEFAULT; any failure to set it is swallowed so
                    // the wrapped runnable runs regardless.
                    Process.setThreadPriority(0)
                } catch (e: Throwable) {
                }
                runnable.run()
            }
            15 -> {
                // The click listener goes on the parent of c, not on c itself; the cast fails if
                // that parent is not a View.
                val stripeSdkGooglePayButtonPlatformView = this.b as StripeSdkGooglePayButtonPlatformView
                (stripeSdkGooglePayButtonPlatformView.c.parent as View).setOnClickListener(androidx.mediarouter.app.a_2(stripeSdkGooglePayButtonPlatformView, 1))
            }
            16 -> {
                val workInitializer = this.b as WorkInitializer
                workInitializer.d.b(m(workInitializer, 6))
            }
            17 -> MaterialButton.a(this.b as MaterialButton)
            18 -> (this.b as CarouselLayoutManager).d1()
            19 -> (this.b as MaterialBackOrchestrator).a(true)
            // The map entry's key, not its value, is the handler that gets invoked.
            20 -> ((this.b as Map.Entry<*, *>).key as EventHandler<*>).a()
            21 -> ApplicationService.d(this.b as Waiter)
            22 -> TrackGooglePurchase.a(this.b as TrackGooglePurchase)
            23 -> StartupService.a(this.b as StartupService)
            24 -> NotificationOpenedActivityBase.b(this.b as NotificationOpenedActivityBase)
            25 -> {
                val completableResultCode = this.b as CompletableResultCode
                // b() true logs success; otherwise the failure is read while holding the lock d
                // and turned into a message that starts as "unknown".
                if (completableResultCode.b()) {
                    Log.d("OneSignalOtel", "OTEL export response received: success")
                } else {
                    val failure: Throwable? = synchronized(completableResultCode.d) {
                        completableResultCode.b
                    }
                    var message = "unknown"
                    if (failure != null) {
                        try {
                            // An HTTP export exception is recognised only by class-name suffix and
                            // its details are read through reflection; any other failure keeps its
                            // own message, or "unknown" if that message is null.
                            if (!failure.javaClass.name.endsWith("FailedExportException\$HttpExportException", false)) {
                                val message2 = failure.message
                                if (message2 != null) {
                                    message = message2
                                }
                            } else {
                                // The HTTP failure details are read reflectively from the exception's response
                                val response = failure.javaClass.getMethod("getResponse").invoke(failure)
                                if (response != null) {
                                    val statusCode = response.javaClass.getMethod("statusCode").invoke(response)
                                    val statusMessage = response.javaClass.getMethod("statusMessage").invoke(response)
                                    val responseBody = response.javaClass.getMethod("responseBody").invoke(response)
                                    val bodyBytes = responseBody as? ByteArray
                                    val str: String? = if (bodyBytes != null) String(bodyBytes, Charsets.UTF_8) else null
                                    // For example status 503 with message Service Unavailable and
                                    // a blank or non-byte-array body yields "status=503
                                    // message=Service Unavailable"; a non-blank body is appended
                                    // as " body=..." after UTF-8 decoding.
                                    message = "status=" + statusCode + " message=" + statusMessage +
                                        (if (str != null && !str.isBlank()) " body=" + str else "")
                                } else {
                                    val message2 = failure.message
                                    if (message2 != null) {
                                        message = message2
                                    }
                                }
                            }
                        } catch (e: Throwable) {
                            // Any reflective error, such as a missing method or a failed
                            // invocation, falls back to the exception's plain message.
                            val message3 = failure.message
                            if (message3 != null) {
                                message = message3
                            }
                        }
                    }
                    // The failure itself, possibly null, is also handed to the log so its stack
                    // trace is included when present.
                    Log.e("OneSignalOtel", "OTEL export response received: failed - " + message, failure)
                }
            }
            26 -> {
                val imageDetails = this.b as ImageDetails
                val executorService: ExecutorService = com.payu.assetprovider.a_2.a
                // Callbacks are looked up by imageUrl; each receives a new ImageDetails built from
                // only drawableType and image, and the entry is removed afterwards even when no
                // list was registered.
                val arrayList = com.payu.assetprovider.completionmanager.a_2.a.get(imageDetails.imageUrl) as ArrayList<BitmapCallback>?
                if (arrayList != null) {
                    for (callback in arrayList) {
                        callback.onBitmapReceived(
                            imageDetails.imageUrl,
                            ImageDetails(drawableType = imageDetails.drawableType, image = imageDetails.image)
                        )
                    }
                }
                com.payu.assetprovider.completionmanager.a_2.a.remove(imageDetails.imageUrl)
            }
            27 -> PayUCheckoutPro.b(this.b as b_2)
            28 -> PayUCheckoutPro.a(this.b as com.payu.checkoutpro.a_2)
            else -> PayUCheckoutPro.d(this.b as d)
        }
    }
}
