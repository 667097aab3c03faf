/*
 * Implements the wakelock API by setting or clearing FLAG_KEEP_SCREEN_ON on the current activity's
 * window. Engine attach and detach install and remove its message handlers through
 * WakelockPlusApi.Companion. The activity callbacks keep the activity field current across
 * configuration changes.
 */
package unnamed;

import android.app.Activity;
import android.view.WindowManager;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

/**
 * The wakelock plugin: keeps the activity's screen on while the wakelock is enabled.
 */
public final class WakelockPlusPlugin implements FlutterPlugin, ActivityAware, WakelockPlusApi {
    private Activity activity;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        WakelockPlusApi.Companion.INSTANCE.setUp(binding.getBinaryMessenger(), this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Passing null removes the handlers from both the toggle and isEnabled channels.
        WakelockPlusApi.Companion.INSTANCE.setUp(binding.getBinaryMessenger(), null);
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        activity = binding.getActivity();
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
        activity = null;
    }

    @Override
    public void toggle(ToggleMessage msg) {
        // Both activity and msg.enable are used without checks, so toggle needs an attached
        // activity and a non-null enable value.
        if (msg.enable) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public Boolean isEnabled() {
        // With no activity this answers false instead of failing. Otherwise it tests the flag bit
        // in the window's current attributes.
        return activity != null
                && (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }
}
