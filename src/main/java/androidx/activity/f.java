/*
 * Lifecycle observer that forwards each event to one of three handlers chosen by the kind, using
 * the two objects stored at construction. Kind 0 passes dispatcher and activity to
 * ComponentActivity.n, kind 1 removes a menu provider from its helper on ON_DESTROY, and other
 * kinds pass the target event and a Compose state, with the owner, to LifecycleEffectKt.q.
 */
package androidx.activity;

import androidx.compose.runtime.State;
import androidx.core.view.MenuHostHelper;
import androidx.core.view.MenuProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.compose.LifecycleEffectKt;

public final class f implements LifecycleEventObserver {

    public final int a;

    public final Object b;

    public final Object c;

    @Override // androidx.lifecycle.LifecycleEventObserver
    public final void onStateChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
        switch (this.a) {
            case 0:
                ComponentActivity.n((OnBackPressedDispatcher) this.b, (ComponentActivity) this.c, event);
                return;
            case 1:
                MenuHostHelper menuHostHelper = (MenuHostHelper) this.b;
                MenuProvider menuProvider = (MenuProvider) this.c;
                // The getClass call throws NullPointerException at once when the helper is null,
                // before the event is checked.
                menuHostHelper.getClass();
                if (event == Lifecycle.Event.ON_DESTROY) {
                    menuHostHelper.c(menuProvider);
                    return;
                }
                return;
            default:
                LifecycleEffectKt.q((Lifecycle.Event) this.b, (State) this.c, lifecycleOwner, event);
                return;
        }
    }

    public f(Object first, Object second, int kind) {
        this.a = kind;
        this.b = first;
        this.c = second;
    }
}
