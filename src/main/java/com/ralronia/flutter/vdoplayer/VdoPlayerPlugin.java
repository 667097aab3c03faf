/*
 * Wires the player into a Flutter engine. Engine attach registers the platform-view factory and
 * the download-options channel. The activity callbacks keep the factory's activity field current:
 * it is cleared on detach, including during configuration changes, and set again on reattach.
 */
package com.ralronia.flutter.vdoplayer;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

/**
 * The Flutter plugin of the player view: registers VdoPlayerUiPlatformViewFactory under VIEW_TYPE
 * and hands it the activity that the engine runs in; registers the download-options channel.
 */
public class VdoPlayerPlugin implements FlutterPlugin, ActivityAware {
    public static final String VIEW_TYPE = "com.ralronia.flutter.vdoplayer/player";

    private VdoPlayerUiPlatformViewFactory factory;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        factory = new VdoPlayerUiPlatformViewFactory(binding.getBinaryMessenger());
        binding.getPlatformViewRegistry().registerViewFactory(VIEW_TYPE, factory);
        DownloadOptionsHandler.register(binding.getBinaryMessenger(), binding.getApplicationContext());
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        factory = null;
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        // factory is created in onAttachedToEngine, and Flutter attaches the engine before any
        // activity, so factory is set here.
        factory.activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        factory.activity = null;
    }
}
