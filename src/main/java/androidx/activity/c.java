/*
 * Runnable that runs one of two actions on the captured activity, picked by the kind set at
 * construction.
 */
package androidx.activity;

public final class c implements Runnable {

    public final int a;

    public final ComponentActivity b;

    public c(ComponentActivity componentActivity, int kind) {
        this.a = kind;
        this.b = componentActivity;
    }

    @Override
    public final void run() {
        int kind = this.a;
        ComponentActivity componentActivity = this.b;
        // Kind 0 invalidates the activity's menu; every other kind calls ComponentActivity.q with
        // the activity.
        switch (kind) {
            case 0:
                int ignored = ComponentActivity.a;
                componentActivity.invalidateMenu();
                break;
            default:
                ComponentActivity.q(componentActivity);
                break;
        }
    }
}
