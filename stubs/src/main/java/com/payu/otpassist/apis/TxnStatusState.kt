package com.payu.otpassist.apis

import com.payu.otpassist.viewmodel.OtpViewModel
import java.util.Timer

/** Stand-in for PayU's OTP assist polling state: the payment polled, its timer and view model. */
object TxnStatusState {
    var timer: Timer? = null
    var viewModel: OtpViewModel? = null
    var merchantKey: String? = null
    var txnId: String? = null
}
