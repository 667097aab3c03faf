/*
 * Runs one of many unrelated actions chosen by the integer a, taking its target from b and its
 * argument from c_3 and casting each to the type that branch expects. Callers must pair a with
 * matching b and c_3 values; run does no checking, so a mismatch fails with a ClassCastException.
 * Some branches hand work on by posting a new a_2 with another selector: 7 posts 8 to a handler,
 * and 28 posts 29, which the else branch handles, once per removed media id. Instances share no
 * state apart from the objects passed in.
 */
package androidx.work.impl.utils

import android.app.Activity
import android.app.job.JobParameters
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteException
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.media3.common.util.f
import androidx.media3.exoplayer.offline.Download
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkManagerImpl
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.payu.assetprovider.BitmapCallback
import com.payu.assetprovider.enums.DrawableType
import com.payu.assetprovider.model.ImageDetails
import com.payu.assetprovider.task.base.c
import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PaymentModel
import com.payu.checkoutpro.e
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.checkoutpro.layers.d
import com.payu.checkoutpro.layers.k
import com.payu.checkoutpro.models.t
import com.payu.india.Tasks.base.PayUAsyncTask
import com.payu.nfc.PayUNFC
import com.payu.nfc.R
import com.payu.nfc.model.CardDetails
import com.payu.nfc.view.NFCActivity
import com.payu.otpassist.network.PayUAsyncTaskResponse
import com.payu.otpassist.network.PayUNetworkData
import com.payu.otpassist.network.`PayUNetworkHandler$networkCall$2`
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.Utils
import com.payu.ui.view.activities.CheckoutActivity
import com.payu.ui.viewmodel.j0
import com.payu.ui.viewmodel.k0
import com.reactnativestripesdk.PaymentSheetManager
import com.stripe.hcaptcha.HCaptchaError
import com.stripe.hcaptcha.webview.HCaptchaJSInterface
import com.ralronia.aegis.cast.internal.`CustomExpandedControlsActivity$b$a`
import com.ralronia.aegis.offline.DownloadStatus
import com.ralronia.aegis.offline.VdoDownloadManager
import com.ralronia.aegis.player.internal.subtitle.SubtitleSearchListener
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.net.MalformedURLException
import java.net.UnknownHostException
import java.util.Locale
import java.util.UUID
import kotlin.jvm.internal.Ref
import org.apache.commons.io.IOUtils
import org.apache.commons.lang3.StringUtils
import org.slf4j.Logger

/**
 * Runs one of several unrelated actions, chosen by [a], on the target [b] with the argument [c_3].
 */
class a_2(@JvmField val b: Any?, @JvmField val c_3: Any?, @JvmField val a: Int) : Runnable {

    /**
     * Takes the database first but stores the manager in b and the database in c_3, which is the
     * order branch 1 casts them in.
     */
    constructor(db: WorkDatabase, manager: WorkManagerImpl) : this(manager, db, 1)

    /**
     * Any selector outside 0 to 28 falls through to the else branch, which notifies the download
     * listeners about a single media id.
     */
    override fun run() {
        when (a) {
            0 -> {
                // The UUID is passed in its string form, the same form branch 1 passes for each id
                // it reads from the database.
                CancelWorkRunnable.a(b as WorkManagerImpl, (c_3 as UUID).toString())
            }
            1 -> {
                val cacheDirectory = c_3 as WorkDatabase
                val workManager = b as WorkManagerImpl
                // Makes one call per string id returned by the database chain, so an empty result
                // does nothing.
                for (workSpecId in cacheDirectory.u().r()) {
                    CancelWorkRunnable.a(workManager, workSpecId)
                }
            }
            2 -> {
                // A null result is not an error here: the response is logged as a warning and
                // dropped instead of throwing.
                val result = b as MethodChannel.Result?
                val response = c_3 as Any?
                if (result != null) {
                    result.success(response)
                } else {
                    Log.w(
                        "ffmpeg-kit-flutter", String.format(
                            "ResultHandler can not send successful response %s on a null method call result.",
                            response
                        )
                    )
                }
            }
            3 -> {
                // Works like branch 2, but for a stream event; a null sink only logs the event
                // map.
                val eventSink = b as EventChannel.EventSink?
                val response = c_3 as HashMap<Any?, Any?>?
                if (eventSink != null) {
                    eventSink.success(response)
                } else {
                    Log.w(
                        "ffmpeg-kit-flutter", String.format(
                            "ResultHandler can not send event %s on a null event sink.",
                            response
                        )
                    )
                }
            }
            4 -> {
                val jobFinished: Any? = JobInfoSchedulerService.a
                // A null b throws a NullPointerException at the !! below. Passing false to
                // JobService.jobFinished tells JobScheduler that the job is done and should not be
                // rescheduled.
                val uploader = b as JobInfoSchedulerService?
                val params = c_3 as JobParameters?
                uploader!!.jobFinished(params, false)
            }

            5 -> {
                // A one-element array carries the url because the task reads its input from
                // task.d.a as an array.
                var urlString = arrayOfNulls<String>(1)
                val url = b as String?
                urlString[0] = url
                val callback = c_3 as BitmapCallback?
                val executorService = com.payu.assetprovider.a_2.a
                var image: ImageDetails?
                try {
                    val task: c = com.payu.assetprovider.task.a_2()
                    val taskExecutor = task.f
                    // This is a once-only guard: unless the status field is already 1, a mapped
                    // state of 1 or 2 throws IllegalStateException. The catch below turns that
                    // into an empty ImageDetails.
                    if (task.a != 1) {
                        val state = com.payu.assetprovider.svgHandler.c.a(task.a)
                        if (state == 1) {
                            throw IllegalStateException("Cannot execute task: the task is already running.")
                        }
                        if (state == 2) {
                            throw IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)")
                        }
                    }
                    // The status is set to 2 before execution, so a second run of the same task is
                    // rejected by the guard above.
                    task.a = 2
                    task.d.a = urlString
                    taskExecutor.execute(task.e)
                    // The result is read back from task.e on this thread, and the callback is only
                    // posted after that.
                    image = task.e.get() as ImageDetails?
                    if (image == null) {
                        image = ImageDetails()
                    }
                } catch (e: Exception) {
                    image = ImageDetails()
                }
                // The callback is not called directly; it is wrapped with the url and image and
                // posted through the shared b object.
                com.payu.assetprovider.a_2.b.post(
                    f(
                        callback, url, 17,
                        image
                    )
                )
            }

            6 -> {
                val job = b as c
                // Only writes 3 into the field a of b; c_3 is ignored.
                job.a = 3
            }

            7 -> {
                // Invokes handler to get the fragment on this thread, then posts selector 8 to
                // checkoutHandlers.c so the fragment is delivered on that handler's thread. A null
                // c_3 throws at the !!.
                val handler = b as k
                val checkoutHandlers = c_3 as com.payu.checkoutpro.handlers.b_2?
                val frag = handler.invoke() as Fragment?
                checkoutHandlers!!.c.post(a_2(checkoutHandlers, frag, 8))
            }

            8 -> {
                val `object` = b as com.payu.checkoutpro.handlers.b_2?
                var frag: Fragment? = c_3 as Fragment?
                val checkoutLayer = `object`!!.a
                // With no layer set, the fragment is dropped, but the looper below is still quit.
                if (checkoutLayer != null) {
                    val listener = checkoutLayer.a.baseTransactionListener
                    listener?.loadNextState(frag)
                }
                // Quitting comes after loadNextState so the delivery happens first. quitSafely
                // still delivers messages that are already due and discards later ones.
                `object`.b?.looper?.quitSafely()
            }

            9 -> {
                PayUbizApiLayer.a(
                    b as Function1<Any?, Unit>,
                    c_3 as PayUbizApiLayer
                )
            }

            10 -> {
                val listener = b as OnFetchImageListener
                val details = c_3 as ImageDetails
                com.payu.checkoutpro.utils.l.a
                // Converts between the two DrawableType enums value by value. A null drawableType
                // throws at the !! before the listener is called.
                val type = when (details.drawableType!!) {
                    DrawableType.PictureDrawable -> com.payu.base.models.DrawableType.PictureDrawable
                    DrawableType.Bitmap -> com.payu.base.models.DrawableType.Bitmap
                }
                val image = details.image
                listener.onImageGenerated(com.payu.base.models.ImageDetails(type, image))
            }

            // Branches 11 to 13 do nothing when the listener i is null.
            11 -> (b as t).i?.onError(c_3 as ErrorResponse?)
            12 -> (b as t).i?.loadNextState(c_3 as Fragment?)
            13 -> (b as t).i?.loadNextState(c_3 as PaymentModel?)
            14 -> {
                val contentResolver = b as Context?
                val callback = c_3 as d
                try {
                    // The !! on a null context sits inside the try, so a null b also ends with the
                    // callback receiving null.
                    val id =
                        Settings.Secure.getString(contentResolver!!.contentResolver, Settings.Secure.ANDROID_ID)
                    callback.invoke(id)
                } catch (e: Exception) {
                    callback.invoke(null)
                } catch (e: Throwable) {
                    callback.invoke(null)
                }

            }
            15 -> (b as com.payu.custombrowser.util.f).b(c_3 as Any?)
            16 -> (b as PayUAsyncTask).c(c_3)
            17 -> {

                val context = b as com.payu.nfc.tasks.base.a_2<*>
                val result = c_3 as File?
                val task = context as com.payu.nfc.tasks.a_2
                // The task is marked FINISHED before the result is looked at, whether or not a
                // file arrived.
                task.b = com.payu.nfc.tasks.base.a_2.c.FINISHED
                // SUCCESS is set and the file parsed only when both the file and task.j are
                // present; with task.j null, the status is left unchanged.
                if (result != null && task.j != null) {
                    PayUNFC.a = com.payu.nfc.utils.d.SUCCESS
                    val TAG: Logger = com.payu.nfc.utils.a_2.a
                    var fis: FileInputStream? = null
                    var isr: InputStreamReader? = null
                    var br: BufferedReader? = null
                    var countryIssuer: String? = null

                    try {
                        fis = FileInputStream(result)
                        isr = InputStreamReader(fis, "UTF-8")
                        br = BufferedReader(isr)
                        var line: String?
                        while (true) {
                            line = br.readLine()
                            if (line == null) break
                            // Comment lines, blank lines and any line containing http are skipped.
                            if (line.startsWith("#") || line.trim { it <= ' ' }.length == 0 || line.contains("http")) continue

                            // A tab-indented line is a value for the most recent key line and is
                            // stored in map b under that key. Tab lines before the first key are
                            // dropped, and a repeated key overwrites the earlier value.
                            if (line.startsWith("\t") && countryIssuer != null) {
                                line = line.replace("\t", "").trim { it <= ' ' }
                                com.payu.nfc.utils.a_2.b.put(countryIssuer, line)
                            } else if (line.startsWith("3")) {
                                // Key lines start with 3, are upper-cased and stripped of
                                // whitespace, and lose a trailing 9000. For example, "3a 12 90 00"
                                // becomes "3A129000" and then "3A12". Lines starting with anything
                                // else are ignored.
                                line = StringUtils.deleteWhitespace(line.uppercase(Locale.getDefault()))
                                countryIssuer = line.replace("9000\$".toRegex(), "")
                            }
                        }

                    } catch (e: IOException) {

                        // The finally block runs before this RuntimeException leaves the branch,
                        // so the streams are closed on the error path as well.
                        throw RuntimeException(e)
                    } finally {
                        // closeQuietly accepts null and swallows close errors, so streams that
                        // were never opened cause no problem. They are closed outermost first.
                        IOUtils.closeQuietly(br)
                        IOUtils.closeQuietly(isr)
                        IOUtils.closeQuietly(fis)
                    }

                } else if (task.j != null) {
                    PayUNFC.a = com.payu.nfc.utils.d.FAILED
                }
            }

            18 -> {
                val mActivity = b as NFCActivity
                val creditCardDetails = c_3 as CardDetails?
                NFCActivity.c
                mActivity!!.t(
                    false,
                    R.drawable.payu_nfc_success,
                    R.drawable.payu_nfc_reading_success_icon,
                    R.string.payu_read_success_text
                )

                val callback = com.payu.nfc.a_2.a
                // With no callback registered, nothing is filled in and no analytics event is
                // logged.
                if (callback != null) {
                    val nfcBBPSFragment = callback.a
                    val mYear = creditCardDetails!!.c
                    val mNumber = creditCardDetails.a
                    val mName = creditCardDetails.b
                    // Only a four-character year is shortened, keeping its last two characters, so
                    // "2027" becomes "27". A null year or a year of any other length gives "".
                    val mExpYear = if ((mYear?.length ?: 0) == 4) mYear!!.substring(2, 4) else ""
                    if (mNumber.length > 0) {
                        nfcBBPSFragment.t?.setText(mNumber)
                    }
                    // The name field is written only when both parts are non-empty, for example "A
                    // B/27"; an empty year leaves it untouched even if a name exists.
                    if (mName.length > 0 && mExpYear.length > 0) {
                        nfcBBPSFragment.x?.setText("$mName/$mExpYear")
                    }
                    val context = nfcBBPSFragment.activity as Context
                    AnalyticsUtils.logNFCImpression(context, "NFC Card Details Filled")
                }

            }

            19 ->
                `PayUNetworkHandler$networkCall$2`.a(b as PayUAsyncTaskResponse?, c_3 as PayUNetworkData?)

            20 -> {
                val viewModel = b as com.payu.otpassist.viewmodel.g
                val resp = c_3 as String?
                viewModel!!.h0 = resp
                val activity = viewModel.n0
                if (activity != null) {
                    // The intent targets the activity's own class. With CLEAR_TOP and SINGLE_TOP,
                    // an existing instance in the task is brought to the front and receives the
                    // intent through onNewIntent, and activities above it are cleared.
                    val intent = Intent(activity, activity.javaClass)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    intent.putExtra("response", resp)
                    viewModel.n0?.startActivity(intent)
                }
            }

            21 -> {
                com.payu.socketverification.core.base.PayUAsyncTask.a(
                    b as com.payu.socketverification.core.base.PayUAsyncTask,
                    c_3
                )
            }


            22 -> {
                val mActivity = b as CheckoutActivity
                val bundle = c_3 as Bundle?

                mActivity.c?.let {
                    it.r0 = bundle
                    // The current time in milliseconds is written to w0 before the fetches start.
                    it.w0.value = System.currentTimeMillis()

                    SdkUiInitializer.apiLayer?.fetchConfig()
                    SdkUiInitializer.apiLayer?.fetchPaymentOptions(it, k0(it))

                }

                mActivity.c?.let {
                    // Offer details are fetched only for transactions that Utils.isSiTxn reports
                    // as not SI.
                    if (!Utils.isSiTxn()) {
                        val offerParam = it.g()
                        SdkUiInitializer.apiLayer?.fetchOfferDetails(false, offerParam, j0(it))
                    }
                }
            }
            23 -> {

                val objectRef = b as Ref.ObjectRef<*>
                val plugin = c_3 as PaymentSheetManager

                // The activity is finished and plugin.n set to true only when the reference holds
                // an activity; otherwise nothing changes.
                val activity = objectRef.element as Activity?

                if (activity != null) {
                    activity.finish()
                    plugin.n = true
                }
            }
            24 -> {
                val jsInterface = b as HCaptchaJSInterface
                HCaptchaJSInterface.b(jsInterface, c_3 as HCaptchaError)
            }
            25 -> {
                val jsInterface = b as HCaptchaJSInterface
                HCaptchaJSInterface.e(jsInterface, c_3 as String?)
            }
            26 -> {
                val e = b as Exception
                val captionSearchListener = c_3 as `CustomExpandedControlsActivity$b$a`

                // The error is chosen by the exception's class. UnknownHostException maps to
                // NETWORK_ERROR, MalformedURLException to INVALID_FILE_URL, and any other
                // exception to UNABLE_TO_PARSE_CAPTION_FILE.
                if (e is UnknownHostException) {
                    captionSearchListener.b(SubtitleSearchListener.Error.NETWORK_ERROR)
                } else if (e is MalformedURLException) {
                    captionSearchListener.b(SubtitleSearchListener.Error.INVALID_FILE_URL)
                } else {
                    captionSearchListener.b(SubtitleSearchListener.Error.UNABLE_TO_PARSE_CAPTION_FILE)
                }
            }
            27 -> {
                (b as `CustomExpandedControlsActivity$b$a`).a(c_3 as ArrayList<Any?>?)
            }
            28 -> {

                // The labelled run block lets return@task leave this branch early without
                // returning from run.
                run task@{
                    val tz = b as VdoDownloadManager
                    val mediaIds = c_3 as Array<String>?
                    com.ralronia.aegis.core.t.d.a

                    // A null or empty array only logs a warning; no rows are changed and no
                    // listener is told anything.
                    if (mediaIds == null || mediaIds.size == 0) {
                        Log.w("VdoDownloadManager", "no args provided to remove")
                        return@task
                    }
                    // The set removes duplicates and null ids before the database loop, so ["a",
                    // "a", null] becomes {"a"}.
                    val mediaIdSet = HashSet<String?>(listOf(*mediaIds))
                    mediaIdSet.remove(null) // prevents unnecessary queries

                    var mediaIdsToNotify: MutableSet<String>
                    // If the database lookup yields null, both row updates are skipped, but the
                    // listener and downloader steps below still run.
                    val db = com.ralronia.aegis.core.k.c.h(
                        tz!!.e
                    )
                    mediaIdsToNotify = HashSet()
                    if (mediaIdSet.size != 0 && db != null) {
                        val mediaIdIter: Iterator<String?> = mediaIdSet.iterator()
                        while (mediaIdIter.hasNext()) {
                            val mediaId = mediaIdIter.next()
                            // For each id, the vdo_queue row is deleted first and the offline_vdos
                            // row is flagged second. An exception in one step is caught, so the
                            // other step and the remaining ids still run.
                            try {
                                db.d(
                                    "vdo_queue",
                                    "mediaId = ?",
                                    arrayOf(mediaId)
                                )
                            } catch (e: SQLiteException) {
                                Log.getStackTraceString(e)
                                com.ralronia.aegis.core.t.d.a
                            } catch (e: IllegalStateException) {
                                Log.getStackTraceString(e)
                                com.ralronia.aegis.core.t.d.a
                            }
                            try {
                                val cv = ContentValues()
                                // Only ids for which g reports success are collected for
                                // notification.
                                cv.put("deleted", 1)
                                val delSuccess =
                                    db.g("offline_vdos", mediaId!!, cv)
                                if (delSuccess) {
                                    mediaIdsToNotify.add(mediaId)
                                }
                            } catch (e: SQLiteException) {
                                Log.getStackTraceString(e)
                                com.ralronia.aegis.core.t.d.a
                            } catch (e: IllegalStateException) {
                                Log.getStackTraceString(e)
                                com.ralronia.aegis.core.t.d.a
                            }
                        }
                    }

                    // Each successfully flagged id is posted to the d_2 handler as selector 29,
                    // which the else branch turns into a call to b on every listener.
                    for (mediaId in mediaIdsToNotify) {
                        tz!!.d_2.post(a_2(tz, mediaId, 29))
                    }
                    tz!!.c_3.post(e(tz as VdoDownloadManager?, 17))
                    val downloader = tz!!.f
                    // All downloads are loaded and each is converted to a DownloadStatus. The
                    // listeners receive the media ids of every download, not only the removed
                    // ones.
                    val allDownloads = downloader.c(null)
                    val downloadStatusList: MutableList<DownloadStatus>? = ArrayList<DownloadStatus>()
                    val downloadedMediaIds = HashSet<String>()
                    for (entry in allDownloads!!.entries) {
                        val status = DownloadStatus.c(entry.value as Download)
                        val tempModel = status.a
                        downloadStatusList!!.add(status)
                        downloadedMediaIds.add(tempModel.b)
                    }
                    val listeners = downloader.c_3
                    if (listeners != null) {
                        for (listener in listeners) {
                            listener.d(downloadedMediaIds)
                        }
                    }
                    // Every download is matched against the original array, not the de-duplicated
                    // set, so an id passed twice calls g twice. A failing g is caught, and the
                    // loop goes on with the next match.
                    for (downloadStatus in downloadStatusList!!) {
                        for (mediaId in mediaIds!!) {
                            if (downloadStatus.a.b == mediaId) {
                                try {
                                    downloader.g(mediaId)
                                } catch (e: IOException) {
                                    Log.getStackTraceString(e)
                                    com.ralronia.aegis.core.t.d.a
                                }
                            }
                        }
                    }
                }
            }
            else -> {
                // Every listener in tObj.a gets the same id, which may be null, on the thread that
                // ran this branch.
                var tObj = b as VdoDownloadManager?
                val id = c_3 as String?
                for (listener in tObj!!.a) {
                    listener.b(id)
                }
            }
        }
    }
}
