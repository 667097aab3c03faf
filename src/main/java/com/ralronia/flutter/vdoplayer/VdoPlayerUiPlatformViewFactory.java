/*
 * Creates one VdoPlayerUiPlatformView per Flutter view request. Creation params are decoded with
 * the standard codec, and the shared messenger and the current activity are passed on.
 */
package com.ralronia.flutter.vdoplayer;

import android.app.Activity;
import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

public class VdoPlayerUiPlatformViewFactory extends PlatformViewFactory {
    public final BinaryMessenger messenger;
    /**
     * Must be set before Flutter creates a view, because the view's constructor dereferences it.
     */
    public Activity activity;

    public VdoPlayerUiPlatformViewFactory(BinaryMessenger messenger) {
        super(StandardMessageCodec.INSTANCE);
        this.messenger = messenger;
    }

    @Override
    public PlatformView create(Context context, int id, Object args) {
        final Map creationParams = (Map) args;
        return new VdoPlayerUiPlatformView(context, id, messenger, creationParams, activity);
    }
}
