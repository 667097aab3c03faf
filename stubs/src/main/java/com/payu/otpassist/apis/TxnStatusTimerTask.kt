package com.payu.otpassist.apis

import com.payu.standin.PayuServer
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.TimerTask

/**
 * Stand-in for PayU's status poll: asks PayU's web service (or the stand-in server that the
 * payu.server setting names) for the payment's status and hands the answer to the handler.
 */
class TxnStatusTimerTask : TimerTask() {
    override fun run() {
        val url = PayuServer.address("https://info.gateway.example/merchant/postservice.php?form=2")
        var code = 0
        var body = ""
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            val form = "command=verify_payment&key=" + URLEncoder.encode(TxnStatusState.merchantKey.orEmpty(), "UTF-8") +
                "&var1=" + URLEncoder.encode(TxnStatusState.txnId.orEmpty(), "UTF-8")
            connection.outputStream.use { it.write(form.toByteArray()) }
            code = connection.responseCode
            body = (if (code >= 400) connection.errorStream else connection.inputStream).bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            code = 0
        }
        TxnStatusResponseHandler().onPayUAsyncTaskResponse(url, body, null, code)
    }
}
