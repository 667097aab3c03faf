/*
 * A foreground service polls transaction status on a timer while it shows a low-priority
 * notification. onCreate registers the notification channel on Android 8 and later, and the
 * notification built in onStartCommand uses the same channel id. A START_API_CALL intent promotes
 * the service to the foreground and schedules a TxnStatusTimerTask on the Timer held in
 * TxnStatusState. A STOP_SERVICE intent cancels that timer and stops the service.
 * TxnStatusResponseHandler also cancels and clears the same shared timer when a final status
 * arrives.
 */
package com.payu.otpassist

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import com.payu.otpassist.apis.TxnStatusState
import com.payu.otpassist.apis.TxnStatusTimerTask
import java.util.Timer

class CheckTxnStatusForegroundService : Service() {
    override fun onCreate() {
        super.onCreate()
        // Create the notification channel (Foreground Services need notifications)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This id must match the one passed to NotificationCompat.Builder below.
            val channelId = "CheckTxnStatusChannel"
            val channel = NotificationChannel(
                channelId,
                "Transaction Status Check",
                NotificationManager.IMPORTANCE_LOW
            )
            channel.description = "Checking transaction status"
            channel.setShowBadge(false)
            val manager = getSystemService(NotificationManager::class.java)
            manager?.createNotificationChannel(channel)
        }

    }

    /**
     * Binding is not supported; the service is driven only by start intents.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            "com.payu.otpassist.START_API_CALL" -> {
                val notificationIntent = Intent(this, PayUOtpAssistActivity::class.java)
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, and Android 12
                // and later require a mutability flag.
                val pendingIntent = PendingIntent.getActivity(
                    this,
                    0,
                    notificationIntent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )

                // Build the notification
                val notification = NotificationCompat.Builder(this, "CheckTxnStatusChannel")
                    .setContentTitle(getString(R.string.payu_processing_your_payment))
                    .setContentText(getString(R.string.payu_please_wait))
                    .setSmallIcon(R.drawable.payu_otp_pay_u_logo)
                    .setContentIntent(pendingIntent)
                    .setOngoing(false)
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .build()

                // Promotes the service with notification id 1 before the polling starts.
                startForeground(1, notification)
                // Define the API call job
                try {
                    // Schedule the task to run every 10 seconds; a second start replaces the poller.
                    TxnStatusState.timer?.cancel()
                    TxnStatusState.timer = Timer()
                    // The first check also waits 10000 ms, so no status request is made right at
                    // start.
                    TxnStatusState.timer?.scheduleAtFixedRate(
                        TxnStatusTimerTask(),
                        10000,
                        10000
                    )
                } catch (e: Exception) {
                    Log.e("chekTxnApi", " chekTxnApi Error calling API: ${e.message}")
                }
            }

            "com.payu.otpassist.STOP_SERVICE" -> {
                // Ends the polling, removes the notification and ends the service.
                TxnStatusState.timer?.cancel()
                TxnStatusState.timer = null
                stopForeground(true)  // Remove the notification
                stopSelf()            // Stop the service
            }
        }
        // The service is not restarted after the process is killed, so polling does not resume on
        // its own.
        return START_NOT_STICKY
    }
}
