/*
 * Installs crash reporting once per process: initialize wraps the previously installed default
 * uncaught-exception handler in a CrashLogHandler, then enqueues a unique periodic WorkManager job
 * that runs CrashLogSyncer.
 */
package com.ralronia.aegis

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.impl.WorkManagerImpl
import com.ralronia.aegis.workers.CrashLogSyncer
import java.util.concurrent.TimeUnit

class VdoCrashlytics {

    companion object {

        /**
         * Stays null until the first initialize call, so later calls skip both steps.
         */
        private var instance: VdoCrashlytics? = null

        @JvmStatic
        fun initialize(context: Context) {
            if (instance == null) {
                val crashlytics = VdoCrashlytics()
                // The existing handler is passed into CrashLogHandler rather than discarded.
                val foo = Thread.getDefaultUncaughtExceptionHandler()
                Thread.setDefaultUncaughtExceptionHandler(CrashLogHandler(context, foo))
                instance = crashlytics

                // WorkManager for syncing crash logs
                val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()

                // Runs every 15 minutes, only while a network is connected; retries wait 120
                // seconds, growing linearly.
                val workRequest =
                    PeriodicWorkRequest.Builder(CrashLogSyncer::class.java, 15L, TimeUnit.MINUTES)
                        .setConstraints(constraints).setBackoffCriteria(BackoffPolicy.LINEAR, 120L, TimeUnit.SECONDS).build()

                // KEEP leaves an already enqueued job with this name and its schedule untouched.
                WorkManagerImpl.getInstance(context)
                    .enqueueUniquePeriodicWork("VdoCrashlytics", ExistingPeriodicWorkPolicy.KEEP, workRequest)
            }
        }

    }

}
