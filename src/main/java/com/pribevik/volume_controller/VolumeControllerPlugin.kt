/*
 * Connects a Flutter method channel to the device's audio. Attaching to the engine registers a
 * handler on CHANNEL, and attaching to an activity supplies the VolumeController that the handler
 * reads on each call. Calls therefore work only between onAttachedToActivity and
 * onDetachedFromActivity. A config change drops the controller and builds a new one.
 */
package com.pribevik.volume_controller

import android.content.Context
import android.media.AudioManager

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodChannel

/**
 * The volume controller plugin: hands setVolume and getVolume on its channel to a VolumeController
 * over the activity's AudioManager.
 */
class VolumeControllerPlugin : FlutterPlugin, ActivityAware {
    /**
     * Kept so that onDetachedFromEngine can remove the handler. It is null before the engine
     * attaches and after it detaches.
     */
    private var channel: MethodChannel? = null
    /**
     * Null whenever no activity is attached, including the gap between a config-change detach and
     * the reattach.
     */
    private var volumeController: VolumeController? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Precondition: volumeController!! throws a NullPointerException if a call arrives while
        // no activity is attached.
        channel = MethodChannel(binding.binaryMessenger, CHANNEL).also { channel ->
            channel.setMethodCallHandler { call, result ->
                val controller = volumeController!!
                // An unknown method name gets notImplemented, which the Dart side sees as a
                // MissingPluginException.
                when (call.method) {
                    "setVolume" -> {
                        // volume may arrive as any Number, such as a Dart int 1 or a double 0.5,
                        // and is widened to Double. A missing volume throws through !!, while a
                        // missing showSystemUI counts as false.
                        controller.setVolume(
                            call.argument<Number>("volume")!!.toDouble(),
                            call.argument<Boolean>("showSystemUI") ?: false
                        )
                        result.success(null)
                    }
                    "getVolume" -> result.success(controller.audioManager.volumeFraction())
                    else -> result.notImplemented()
                }
            }
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Removing the handler before dropping the reference keeps later messages from reaching
        // this instance.
        channel?.setMethodCallHandler(null)
        channel = null
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // Each attach builds a new controller from the current activity's audio service, so a
        // controller made for an earlier activity is never reused.
        volumeController = VolumeController(binding.activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager)
    }

    override fun onDetachedFromActivityForConfigChanges() = onDetachedFromActivity()

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) = onAttachedToActivity(binding)

    override fun onDetachedFromActivity() {
        volumeController = null
    }

    companion object {
        /**
         * The Dart side must use this exact channel name, or its calls get no handler.
         */
        const val CHANNEL = "com.pribevik.volume_controller.method"
    }
}
