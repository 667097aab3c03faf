package com.payu.otpassist.models

/** Stand-in for PayU's transaction status answer. */
class TxnStatusResponse {
    var status: Int = 0
    var message: String? = null
    var result: String? = null
}
