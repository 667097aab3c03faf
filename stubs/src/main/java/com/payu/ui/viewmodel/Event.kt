package com.payu.ui.viewmodel

/** Stand-in for PayU CheckoutPro's one-shot LiveData event: its content is handed out once. */
class Event<out T>(private val content: T) {
    private var handled = false

    fun getContentIfNotHandled(): T? =
        if (handled) null else content.also { handled = true }
}
