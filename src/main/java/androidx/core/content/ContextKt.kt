package androidx.core.content

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine

public suspend fun receiveBroadcasts(context: Context, filter: IntentFilter, callback: a_2): Nothing {
    // Held outside the suspending block so that the receiver can be unregistered on exit.
    var receiver: BroadcastReceiver? = null

    try {
        // The continuation is never resumed, so this call returns only by cancellation or by an
        // exception, which is why the return type is Nothing.
        suspendCancellableCoroutine<Nothing> { continuation ->
            val broadcastReceiver = ContinuationBroadcastReceiver(continuation, callback)
            receiver = broadcastReceiver

            ContextCompat.registerReceiver(context, broadcastReceiver, filter, null, null, 0)
        }
    } finally {
        // This runs however the suspension ends, so a receiver assigned inside the block is always
        // unregistered.
        receiver?.let { context.unregisterReceiver(it) }
    }
}

/**
 * Receives broadcasts within a new coroutine scope, passing that scope on to [receiveBroadcasts].
 */
public suspend fun receiveBroadcastsAsync(context: Context, filter: IntentFilter): Nothing = coroutineScope {
    receiveBroadcasts(context, filter, a_2(this))
}
