package com.payu.nfc.tasks.base

import android.os.Handler
import android.os.Looper
import com.payu.nfc.utils.NfcUtils
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Runs a task on a single background thread and delivers its result to the main thread.
 *
 * @param <Params>   Type of the entry parameters we can receive
 * @param <Progress> Type of the progress updates
 * @param <Result>   Type of the result we're going to obtain
 */
abstract class BaseAsyncTask<Params, Progress, Result> {
    /**
     * Named after NfcUtils, so entries from every subclass share that one logger name.
     */
    val logger: Logger = LoggerFactory.getLogger(NfcUtils::class.java.name)
    /**
     * Indicates the current status of the task.
     */
    @Volatile
    private var status = TaskStatus.PENDING

    /**
     * Set when the background work failed
     */
    val cancelled = AtomicBoolean()

    /**
     * True when this task is running
     */
    val running = AtomicBoolean()

    /**
     * Our Executor will handle the processes that run over a single Thread
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * This handler will claim the UI thread to update on it the results of the
     * asynchronous process
     */
    val handler = Handler(Looper.getMainLooper())

    /**
     * Worker instance that is going to be executed in background in order to receive its results.
     */
    val worker: WorkerCallable = WorkerCallable(this)

    /**
     * Future that wraps the worker and handles its completion.
     */
    val future: TaskFuture = TaskFuture(this, this.worker)

    /**
     * Override this method to perform a computation on a background thread.
     *
     * @param params The parameters of the task.
     * @return A result, defined by the subclass of this task.
     */
    abstract fun doInBackground(vararg params: Params): Result?

    /**
     * Starts the task on its background thread; a task runs only once.
     */
    @Suppress("UNCHECKED_CAST")
    fun execute(vararg params: Params): BaseAsyncTask<Params, Progress, Result> {
        check(status == TaskStatus.PENDING) { "Cannot execute task: the task is $status" }
        status = TaskStatus.RUNNING
        worker.params = params as Array<Any?>
        executor.execute(future)
        executor.shutdown()
        return this
    }

    /**
     * Runs on the main thread with the result of doInBackground (null when it failed).
     */
    open fun onPostExecute(result: Result?) {
        status = TaskStatus.FINISHED
    }

    @Suppress("UNCHECKED_CAST")
    internal fun postResult(result: Any?) {
        handler.post { onPostExecute(result as Result?) }
    }

    /**
     * This enumeration represents the current states that an asynchronous task can have.
     *
     *
     * [TaskStatus.PENDING]: Task has never been executed.
     * [TaskStatus.RUNNING]: Task is currently running on the background.
     * [TaskStatus.FINISHED]: Task has been previously executed and is in idle state.
     */
    enum class TaskStatus {
        // Every new task starts as PENDING.
        PENDING,
        RUNNING,
        FINISHED
    }

    /**
     * Callables that run with stored params. params stays null until assigned, and WorkerCallable
     * dereferences it with !!, so it must be set before call() runs.
     */
    abstract class TaskWorker<Params, Result : Any?> : Callable<Result> {
        var params: Array<Params>? = null
    }
}
