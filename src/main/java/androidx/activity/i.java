/*
 * Context-available listener that ignores the activity it receives and calls ComponentActivity.r
 * on the activity captured at construction.
 */
package androidx.activity;

import androidx.activity.contextaware.OnContextAvailableListener;

public final class i implements OnContextAvailableListener {
    public final ComponentActivity a;

    public i(ComponentActivity componentActivity) {
        this.a = componentActivity;
    }

    @Override // androidx.activity.contextaware.OnContextAvailableListener
    public final void a(ComponentActivity activity) {
        ComponentActivity.r(this.a);
    }
}
