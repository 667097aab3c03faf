package com.payu.india.Tasks.base;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for PayU's AsyncTask base: execute runs doInBackground on a background thread and
 * hands the result to onPostExecute on the main thread.
 */
public abstract class PayUAsyncTask<Params, Progress, Result> {
    public enum Status { PENDING, RUNNING, FINISHED }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    protected volatile Status status = Status.PENDING;

    public abstract Result doInBackground(Params... params);

    public void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final void execute(Params... params) {
        if (status != Status.PENDING) throw new IllegalStateException("Cannot execute task: " + status);
        status = Status.RUNNING;
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            Result result = doInBackground(params);
            main.post(() -> onPostExecute(result));
        });
    }
}
