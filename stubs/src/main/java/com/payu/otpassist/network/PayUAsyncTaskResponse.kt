package com.payu.otpassist.network

import okhttp3.Headers

/** Stand-in for PayU's receiver of a network answer. */
interface PayUAsyncTaskResponse {
    fun onPayUAsyncTaskResponse(url: String, response: String, headers: Headers?, statusCode: Int)
}
