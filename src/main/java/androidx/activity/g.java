/*
 * Lifecycle observer bound to one activity with two behaviours chosen by kind: kind 0 cancels
 * pending input events on the window's decor view when the activity stops, and any other kind
 * forwards every event to ComponentActivity.p.
 */
package androidx.activity;

import android.view.View;
import android.view.Window;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class g implements LifecycleEventObserver {

    public final int a;

    public final ComponentActivity b;

    public g(ComponentActivity componentActivity, int kind) {
        this.a = kind;
        this.b = componentActivity;
    }

    @Override // androidx.lifecycle.LifecycleEventObserver
    public final void onStateChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
        switch (this.a) {
            case 0:
                ComponentActivity componentActivity = this.b;
                int ignored = ComponentActivity.a;
                if (event == Lifecycle.Event.ON_STOP) {
                    Window window = componentActivity.getWindow();
                    // peekDecorView returns null while the decor view has not been created, and a
                    // null window is handled too, so in either case the stop event does nothing.
                    View view = window != null ? window.peekDecorView() : null;
                    if (view != null) {
                        view.cancelPendingInputEvents();
                        break;
                    }
                }
                break;
            default:
                ComponentActivity.p(this.b, event);
                break;
        }
    }
}
