/*
 * Sends a playback problem report when the report dialog's button is clicked. It turns the chosen
 * reason index and the typed message into a category/problem pair, adds the OTP and playback info,
 * and posts the report text. The response is ignored through `NoOpCallback` and the dialog closes.
 */
package com.ralronia.aegis.core.net

import android.content.Context
import android.content.DialogInterface
import android.widget.EditText

import com.ralronia.aegis.core.clearstorage.ReportConstants.ReportReasons
import com.ralronia.aegis.core.http.ApiClient
import com.ralronia.aegis.core.http.HttpMethod
import com.ralronia.aegis.core.report.CategoryProblem
import com.ralronia.aegis.core.report.OtpPlaybackInfo
import com.ralronia.aegis.core.report.TrackingReport

import java.net.URL

import kotlin.jvm.internal.Ref

internal class ReportClickListener(
        val context: Context,
        val selectedIndex: Ref.IntRef,
        val input: EditText,
        val otp: String?,
        val playbackInfo: String?,
) : DialogInterface.OnClickListener {

    /**
     * `selectedIndex` is read only at click time, so whatever last wrote the shared IntRef decides
     * the reason. It must be a valid index into `reasonStringIds`.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        val reason = context.getString(
                ReportReasons.reasonStringIds[selectedIndex.element])
        val message = input.text.toString()
        val otpPlaybackInfo = OtpPlaybackInfo(otp, playbackInfo)
        val categoryProblem = CategoryProblem(reason, message)
        val body = TrackingReport(playbackInfo, otpPlaybackInfo, categoryProblem).toString()
        val httpConnection = ApiClient(context)
        val path = URL("https://www.video-vendor.example/api/playback/report")
        // The request is queued and the dialog closes right away, without waiting for any result.
        ApiClient.enqueue(httpConnection,
                path,
                HttpMethod.POST,
                body ?: "",
        PlayerUtils.NoOpCallback())
        dialog.dismiss()
    }
}
