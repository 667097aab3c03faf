/*
 * Runnable that delivers a deferred outcome, chosen by kind: kinds 0 and 1 dispatch a request code
 * and value through the activity's result registry, kind 2 reports a code to a DRM session
 * listener with the dispatcher's stored values, and any other kind passes code and payload to a
 * profile writer's callback.
 */
package androidx.activity;

import android.content.Intent;
import android.content.IntentSender;

import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.profileinstaller.DeviceProfileWriter;

public final class k implements Runnable {

    public final int a;

    public final Object b;

    public final Object d;

    /**
     * Integer handed on in every kind: the request code for the registry, otherwise the code given
     * to the listener or callback.
     */
    public final int c;

    public k(Object target, int requestCode, Object payload, int kind) {
        this.a = kind;
        this.b = target;
        this.c = requestCode;
        this.d = payload;
    }

    public k(DrmSessionEventListener.EventDispatcher eventDispatcher, DrmSessionEventListener listener, int code) {
        this.a = 2;
        this.b = eventDispatcher;
        this.d = listener;
        this.c = code;
    }

    @Override
    public final void run() {
        switch (this.a) {
            case 0: {
                ActivityResultRegistry registry = 
                            (ComponentActivity$activityResultRegistry$1) this.b;
                // The synchronous result's value is dispatched as the outcome for the request code
                // without launching anything.
                Object result = 
                            ((ActivityResultContract.SynchronousResult) this.d).a;
                registry.dispatchResult(
                            this.c, result);
                break;
            }
            case 1: {
                ActivityResultRegistry registry = 
                            (ComponentActivity$activityResultRegistry$1) this.b;
                // A failed intent-sender launch is reported as a result with code 0,
                // Activity.RESULT_CANCELED, carrying the SendIntentException as an extra under the
                // intent-sender request action.
                Intent intent = 
                            new Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", (IntentSender.SendIntentException) this.d);
                registry.dispatchResult(
                            this.c, 0, intent);
                break;
            }
            case 2:
                DrmSessionEventListener.EventDispatcher eventDispatcher = 
                            (DrmSessionEventListener.EventDispatcher) this.b;
                ((DrmSessionEventListener) this.d).G(eventDispatcher.a, eventDispatcher.b, this.c);
                break;
            default:
            ((DeviceProfileWriter) this.b).b.b(this.c, this.d);
        }
    }
}
