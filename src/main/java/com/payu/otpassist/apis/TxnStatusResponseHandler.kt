/*
 * Parses transaction status API responses and ends the shared polling timer when a final outcome
 * arrives. A 504 or 0 status code is ignored, so the next timer tick retries. An outer status of 0
 * reports an error. Otherwise the first "result" entry is parsed, and its "status" decides the
 * outcome: "pending" only updates the view model, while any other value stops the timer and
 * reports success or failure.
 */
package com.payu.otpassist.apis

import com.payu.otpassist.OtpAssistHolder
import com.payu.otpassist.listeners.PayUOtpAssistCallback
import com.payu.otpassist.models.TxnStatusResponse
import com.payu.otpassist.network.PayUAsyncTaskResponse
import com.payu.otpassist.viewmodel.OtpViewModel
import okhttp3.Headers
import org.json.JSONException
import org.json.JSONObject

class TxnStatusResponseHandler : PayUAsyncTaskResponse {

    private val state = TxnStatusState

    @Throws(JSONException::class)
    override fun onPayUAsyncTaskResponse(url: String, response: String, headers: Headers?, statusCode: Int) {
        state.viewModel?.logEvent("api", "Response: $response")

        // Returns before parsing and leaves the timer running, so the request is simply tried
        // again on the next tick.
        if (statusCode == 504 || statusCode == 0) {
            return
        }

        val jsonResponse = JSONObject(response)
        val txnStatusResponse = TxnStatusResponse().apply {
            status = jsonResponse.optInt("status")
            message = jsonResponse.optString("message")
            // Only the first array element is used; a missing array gives an empty string.
            result = jsonResponse.optJSONArray("result")?.get(0)?.toString().orEmpty()
        }

        if (txnStatusResponse.status == 0) {
            // The callback sits inside the timer check, so it fires only once: a response that
            // arrives after the timer was cleared reports nothing.
            state.timer?.let {
                it.cancel()
                state.timer = null

                OtpAssistHolder.callback?.onError(txnStatusResponse.status.toString(), txnStatusResponse.message)
            }
            return
        }

        // An empty result ends processing silently and polling continues.
        val resultJson = JSONObject(txnStatusResponse.result?.takeIf { it.isNotEmpty() } ?: return)

        state.viewModel?.isLoading?.value = false

        // getString throws JSONException when "status" is absent, which is why the method declares
        // it.
        when (resultJson.getString("status")) {
            "pending" -> {
                state.viewModel?.let {
                    if (it.isPendingAllowed) {
                        it.showPendingStatus.value = true
                    }
                }
            }
            "success" -> {
                state.viewModel?.onTxnResult(txnStatusResponse.result.orEmpty())

                state.timer?.let {
                    it.cancel()
                    state.timer = null

                    OtpAssistHolder.callback?.onPaymentSuccess(txnStatusResponse.result, txnStatusResponse.result)
                }
            }

            else -> {
                state.viewModel?.onTxnResult(txnStatusResponse.result.orEmpty())

                state.timer?.let {
                    it.cancel()
                    state.timer = null

                    OtpAssistHolder.callback?.onPaymentFailure(txnStatusResponse.result, txnStatusResponse.result)
                }
            }
        }
    }
}
