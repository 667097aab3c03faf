/*
 * Runs one of two actions on the captured drag node: id 0 sends DragCancelled on its channel u,
 * doing nothing when u is null, and any other id returns the negation of E2() as a Boolean.
 */
package androidx.compose.foundation.gestures;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.channels.SendChannel;

public final class h implements Function0 {
    public final int a;
    public final DragGestureNode b;

    public h(DragGestureNode dragGestureNode, int id) {
        this.a = id;
        this.b = dragGestureNode;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.a) {
            case 0:
                SendChannel sendChannel = this.b.u;
                if (sendChannel != null) {
                    sendChannel.g(DragEvent.DragCancelled.a);
                }
                return Unit.a;
            default:
                return Boolean.valueOf(!this.b.E2());
        }
    }
}
