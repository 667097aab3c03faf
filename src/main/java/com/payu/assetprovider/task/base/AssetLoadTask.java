/*
 * Runs one image load per instance on a private single-thread executor and hands the result back
 * to the caller synchronously. execute marks the task running, stores its arguments in the
 * callable and submits the future, which calls the subclass's doInBackground. finish, posted to
 * the main looper, then marks the task executed. The task, callable and future share the state
 * value and the failed and cancelled flags.
 */
package com.payu.assetprovider.task.base;

import android.os.Handler;
import android.os.Looper;

import com.payu.assetprovider.model.ImageDetails;

import java.net.MalformedURLException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AssetLoadTask {

    /**
     * 1 before any run, 2 while running, 3 once finish has run; execute rejects 2 and 3.
     */
    public volatile int state = 1;
    public final AtomicBoolean failed = new AtomicBoolean();
    public final AtomicBoolean cancelled = new AtomicBoolean();

    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final ImageLoadCallable callable;
    public final ImageLoadFutureTask future;

    /**
     * Both helpers keep a reference to this task, and the future wraps the callable, so running
     * the future on the executor calls the callable.
     */
    public AssetLoadTask() {
        callable = new ImageLoadCallable(this);
        future = new ImageLoadFutureTask(this, callable);
    }

    public abstract ImageDetails doInBackground(Object... params) throws MalformedURLException;

    /**
     * Runs the task on its executor and waits for its image; a failed or empty load gives empty
     * details. A task runs only once.
     */
    public final ImageDetails execute(Object... params) {
        if (state == 2) {
            throw new IllegalStateException("Cannot execute task: the task is already running.");
        }
        if (state == 3) {
            throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
        }
        state = 2;
        callable.params = params;
        executor.execute(future);
        try {
            // Blocks the caller until the executor thread completes. finish reaches state through
            // the main looper, so state may still be 2 right after this returns, and another
            // execute in that window reports the task as already running.
            ImageDetails image = future.get();
            return image != null ? image : new ImageDetails();
        } catch (Exception e) {
            return new ImageDetails();
        }
    }

    /** Marks the task as executed once its result is delivered. */
    public void finish() {
        state = 3;
    }

}
