/*
 * Starts a drag for the captured DragGestureNode when its r predicate accepts the first pointer
 * change: it starts the event listener once, adds the change to the velocity tracker and sends a
 * DragStarted event on the node's channel u. Unit is returned whether or not the drag started.
 */
package androidx.compose.foundation.gestures;

import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.input.pointer.PointerInputChange;
import androidx.compose.ui.input.pointer.util.VelocityTracker;
import androidx.compose.ui.input.pointer.util.VelocityTrackerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.channels.ChannelKt;
import kotlinx.coroutines.channels.SendChannel;

public final class g implements Function3 {
    public final DragGestureNode a;
    public final VelocityTracker b;

    public g(DragGestureNode dragGestureNode, VelocityTracker velocityTracker) {
        this.a = dragGestureNode;
        this.b = velocityTracker;
    }

    @Override // kotlin.jvm.functions.Function3
    public final Object invoke(Object firstChange, Object secondChange, Object offset) {
        PointerInputChange pointerInputChange = (PointerInputChange) firstChange;
        PointerInputChange pointerInputChange2 = (PointerInputChange) secondChange;
        long offsetValue = ((Offset) offset).a;
        DragGestureNode dragGestureNode = this.a;
        // x is reset to 0 on every call, even when r rejects the change.
        dragGestureNode.x = 0L;
        if (((Boolean) dragGestureNode.r.invoke(pointerInputChange)).booleanValue()) {
            if (!dragGestureNode.w) {
                if (dragGestureNode.u == null) {
                    dragGestureNode.u = ChannelKt.a(Integer.MAX_VALUE, 6, null);
                }
                // w is set when the listener is launched, so later calls skip launching another; u
                // is created only when still null.
                dragGestureNode.w = true;
                BuildersKt.c(dragGestureNode.i2(), null, null, new DragGestureNode$startListeningForEvents$1(dragGestureNode, null), 3);
            }
            VelocityTrackerKt.a(this.b, pointerInputChange, 0L);
            // The DragStarted position is Offset.f of the second change's c and the given offset.
            long startPosition = Offset.f(pointerInputChange2.c, offsetValue);
            SendChannel sendChannel = dragGestureNode.u;
            if (sendChannel != null) {
                sendChannel.g(new DragEvent.DragStarted(startPosition));
            }
        }
        return Unit.a;
    }
}
