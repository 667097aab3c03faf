/*
 * Bridges a Flutter method channel to Android picture-in-picture. Dart calls "enterPiP" to request
 * PiP at once, or "setAutoEnter" to set autoEnterPip, which onUserLeaveHint reads so PiP starts
 * when the user leaves the app. Mode changes go back to Dart as "pipEntered" or "pipClosed" with
 * pipId as the argument. The channel is created in configureFlutterEngine and cleared in
 * onDestroy, so later PiP callbacks find a null channel and send nothing. Both entry paths go
 * through enterPip, which does nothing below API 26 or when PiP is already active.
 */
package com.pellenex.thememetv

import android.app.PictureInPictureParams
import android.content.res.Configuration
import android.os.Build
import android.util.Rational

import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant

class MainActivity : FlutterFragmentActivity() {
    private val channelName = "com.pellenex.thememetv/pip"
    private var pipChannel: MethodChannel? = null
    var autoEnterPip = false
    var pipId: Int = 0

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        GeneratedPluginRegistrant.registerWith(flutterEngine)
        pipChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, channelName).also { channel->
            channel.setMethodCallHandler { call, result->
                when (call.method) {
                    "enterPiP" -> {
                        enterPip()
                        // Success is reported even when enterPip returned early because of the API
                        // level or an active PiP window.
                        result.success(null)
                    }
                    "setAutoEnter" -> {
                        // A missing or null "enabled" argument turns auto-entry off.
                        this.autoEnterPip = call.argument<Boolean>("enabled") ?: false
                        result.success(null)
                    }
                    else -> result.notImplemented()
                }
            }
        }
    }

    override fun onDestroy() {
        // Removing the handler stops Dart calls from reaching this activity once it is destroyed.
        pipChannel?.setMethodCallHandler(null)
        pipChannel = null
        super.onDestroy()
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        if (isInPictureInPictureMode) {
            // pipId is sent unchanged, so Dart receives 0 unless something sets it beforehand.
            pipChannel?.invokeMethod("pipEntered", pipId)
        } else {
            pipChannel?.invokeMethod("pipClosed", pipId)
        }
    }
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        if (autoEnterPip && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !isInPictureInPictureMode) {
            enterPip()
        }
    }

    fun enterPip() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || isInPictureInPictureMode) return

        // The window is always requested at a fixed 16:9 ratio, whatever the content's shape.
        val params = PictureInPictureParams.Builder()
            .setAspectRatio(Rational(16, 9))
            .apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // API 31+
                    setAutoEnterEnabled(false) // keep false since onUserLeaveHint handles the transition
                }
            }
            .build()

        enterPictureInPictureMode(params)
    }
}
