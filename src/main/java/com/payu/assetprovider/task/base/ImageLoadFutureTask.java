/*
 * Runs a task's callable as a FutureTask. On completion it posts the task's finish to the main
 * looper, but only while the task's cancelled flag is clear.
 */
package com.payu.assetprovider.task.base;

import android.os.Handler;

import com.payu.assetprovider.model.ImageDetails;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ImageLoadFutureTask extends FutureTask<ImageDetails> {

    public final AssetLoadTask task;

    public ImageLoadFutureTask(AssetLoadTask task, ImageLoadCallable callable) {
        super(callable);
        this.task = task;
    }

    /**
     * FutureTask calls this on the executor thread once the result is set, failed or cancelled, so
     * get() returns at once here.
     */
    @Override
    public final void done() {
    final Handler mainHandler = task.mainHandler;
    final AtomicBoolean cancelled = task.cancelled;

    try {
      ImageDetails details = get();
      if(!cancelled.get()){
          mainHandler.post(task::finish);
      }
    } catch (InterruptedException e) {
    } catch (ExecutionException e) {
      // A doInBackground failure is unwrapped from the ExecutionException and rethrown from done
      // as a RuntimeException.
      throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
    } catch (final CancellationException e) {
     if(!cancelled.get()){
         mainHandler.post(task::finish);
     }
    }
  }

}
