/*
 * Suspends the calling coroutine one second without blocking its thread.
 */
package com.ralronia.aegis.core.interceptor

import kotlinx.coroutines.delay

class DelayOneSecond {
    suspend operator fun invoke() {
        delay(1000L)
    }
}
