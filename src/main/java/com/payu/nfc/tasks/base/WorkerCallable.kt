package com.payu.nfc.tasks.base

import android.os.Binder

/**
 * This class will concentrate the general methods to be executed by our asynchronous process
 */
class WorkerCallable internal constructor(owner: BaseAsyncTask<*, *, *>) :
    BaseAsyncTask.TaskWorker<Any?, Any?>() {
    private val owner: BaseAsyncTask<*, *, *>

    init {
        this.owner = owner
    }

    @Suppress("UNCHECKED_CAST")
    @Throws(Exception::class)
    override fun call(): Any? {
        // Stays null if doInBackground throws, and that null is what gets posted.
        var result: Any? = null
        // Stays false when doInBackground throws; the finally block then sets cancelled before the
        // exception propagates.
        var tried = false
        this.owner.handler.let {
            // Marks the run as started so TaskFuture.done() does not post a second result.
            this.owner.running.set(true)
            if (!Thread.currentThread().isAlive) {
                return null
            }
            try {
                result = (this.owner as BaseAsyncTask<Any?, *, *>).doInBackground(*params!!)
                Binder.flushPendingCommands()
                tried = true
            } finally {
                if (!tried) {
                    this.owner.cancelled.set(true)
                }
                // Deliver the obtained result to the UI thread
                owner.postResult(result)
            }
            return result
        }
    }
}
