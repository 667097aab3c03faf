/*
 * Adds three plugins to the engine, each in its own try block. One plugin failing to construct or
 * attach is logged under TAG, and the rest are still registered.
 */
package io.flutter.plugins;

import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers, through each plugin's class, the Flutter plugins whose Android code is in this app.
 */
@Keep
public final class GeneratedPluginRegistrant {
    private static final String TAG = "GeneratedPluginRegistrant";

    public static void registerWith(@NonNull FlutterEngine flutterEngine) {
        try {
            flutterEngine.getPlugins().add(new com.pribevik.volume_controller.VolumeControllerPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin volume_controller", e);
        }
        try {
            flutterEngine.getPlugins().add(new unnamed.WakelockPlusPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin wakelock_plus", e);
        }
        try {
            // Adding the plugin runs its onAttachedToEngine, which registers the player view
            // factory and the download-options channel.
            flutterEngine.getPlugins().add(new com.ralronia.flutter.vdoplayer.VdoPlayerPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin vdoplayer", e);
        }
    }
}
