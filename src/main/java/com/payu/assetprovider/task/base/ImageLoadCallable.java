/*
 * Loads the image on the executor thread with the params that execute stored, by calling the
 * task's doInBackground. Any failure is recorded in the task's failed flag and rethrown, and
 * finish is posted to the main looper whether or not the load succeeded.
 */
package com.payu.assetprovider.task.base;

import android.os.Binder;

import com.payu.assetprovider.model.ImageDetails;

import java.net.MalformedURLException;
import java.util.concurrent.Callable;

public final class ImageLoadCallable implements Callable<ImageDetails> {

    public final AssetLoadTask task;
    public Object[] params;

    public ImageLoadCallable(AssetLoadTask task) {
        this.task = task;
    }

    @Override
    public final ImageDetails call() throws MalformedURLException {
        // Sets the shared cancelled flag; ImageLoadFutureTask.done reads it to decide whether to
        // post finish itself.
        task.cancelled.set(true);
        if (!Thread.currentThread().isAlive()) return null;
        ImageDetails returnImageDetail = null;
        try {
            task.state = 2;
            returnImageDetail = task.doInBackground(params);
            // Flushes Binder commands pending on this thread to the kernel driver.
            Binder.flushPendingCommands();
        } catch (Throwable t) {
            task.failed.set(true);
            // Rethrowing lets the FutureTask turn the error into an ExecutionException, so execute
            // returns empty details.
            throw t;
        } finally {
            final ImageDetails imageDetail = returnImageDetail;
            // deliver the result on the main thread
            task.mainHandler.post(task::finish);
        }
        return returnImageDetail;
    }
}
