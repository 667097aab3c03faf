package androidx.core.content

import android.content.BroadcastReceiver
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

private class ReceiveBroadcastsBlock(
    private val pendingResult: BroadcastReceiver.PendingResult,
    private val intent: Intent,
) {
    suspend operator fun invoke(
        coroutineScope: CoroutineScope,
    ) {
        try {
            // ensureActive checks the Job of the given scope, so it will throw once that scope
            // is cancelled. It runs first so that no code runs for a broadcast that is no longer
            // active.
            coroutineScope.coroutineContext.ensureActive()

            throw NullPointerException()
        } finally {
            // finish() runs in finally so the PendingResult is released even when ensureActive
            // throws CancellationException, because a pending result that is never finished keeps
            // the broadcast open.
            pendingResult.finish()
        }
    }
}
