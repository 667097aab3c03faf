/*
 * Returns a value read from one captured object, chosen by id: a scroll delta from a channel, a
 * Float from a Density, or the n field of a 2D or 1D scrollable node.
 */
package androidx.compose.foundation.gestures;

import androidx.compose.ui.unit.Density;

import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.ChannelResult;

public final class j implements Function0 {
    public final int a;
    public final Object b;

    public j(Object captured, int id) {
        this.a = id;
        this.b = captured;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int id = this.a;
        Object captured = this.b;
        switch (id) {
            case 0:
                // The result of the channel's j passes through ChannelResult.b before the cast.
                return (MouseWheelScrollingLogic.MouseWheelScrollDelta) ChannelResult.b(((Channel) captured).j());
            case 1:
                Object anchorConfig = AnchoredDraggableKt.a;
                return Float.valueOf(((Density) captured).G1(125));
            case 2:
                return ((Scrollable2DNode) captured).n;
            default:
                return ((ScrollableNode) captured).n;
        }
    }
}
