/*
 * Polls the global ADB setting and calls the listener whenever it is on. Each run reschedules
 * itself on the main thread only while a listener is set, so clearing the listener ends the loop.
 */
package com.ralronia.aegis.core.device;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.Random;

public final class AdbWatcher implements Runnable {
    public final Handler handler;
    public final Random random;
    public final Context context;
    public Listener listener;

    public AdbWatcher(Context context) {
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());
        random = new Random();
    }

    @Override
    public final void run() {
        if (Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) != 0
                && this.listener != null) {
            this.listener.onAdbEnabled();
        }
        if (this.listener != null) {
            // nextInt(4) yields 0 to 3, which gives a delay of exactly 3000, 4000, 5000 or 6000
            // ms.
            int dt = 3000 + 1000*random.nextInt(4); // next trigger 3-6s later
            handler.postDelayed(this, dt);
        }
    }

    public interface Listener {
        void onAdbEnabled();
    }
}
