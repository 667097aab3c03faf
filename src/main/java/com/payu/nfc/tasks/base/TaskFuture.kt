package com.payu.nfc.tasks.base

import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.FutureTask

/**
 * This Future will handle the results of the process executed asynchronously
 */
class TaskFuture(
    private val owner: BaseAsyncTask<*, *, *>,
    workerCallable: WorkerCallable?
) : FutureTask<Any?>(workerCallable) {
    /**
     * Runs once the callable ends or the future is cancelled. It posts only while running is
     * false, meaning call() never started, because call() posts its own result otherwise.
     */
    override fun done() {
        owner.handler.let { handler ->
            try {
                val result = get()
                if (!owner.running.get()) {
                    owner.postResult(result)
                }
            } catch (e: InterruptedException) {
                owner.logger.error(e.message + "Exception caught : ")
            } catch (e: ExecutionException) {
                // Rethrows the failure from doInBackground on the thread that completed the
                // future.
                throw RuntimeException("An error occurred while executing doInBackground()",
                    e.cause)
            } catch (e: CancellationException) {
                // A future cancelled before call() started still posts null so the owner learns
                // the task ended.
                if (!owner.running.get()) {
                    // We're going to deliver an empty response to end this process
                    owner.postResult(null)
                }
            }
        }
    }
}
