/*
 * Handles a two-float scroll semantics action by launching a coroutine on the node's i2() scope
 * that carries both values, then returns true at once without waiting for the coroutine to run.
 */
package androidx.compose.foundation.gestures;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.BuildersKt;

public final class n implements Function2 {
    public final int a;
    public final DragGestureNode b;

    public n(DragGestureNode dragGestureNode, int id) {
        this.a = id;
        this.b = dragGestureNode;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object first, Object second) {
        switch (this.a) {
            case 0:
                // Id 0 treats the captured node as a Scrollable2DNode and any other id as a
                // ScrollableNode; a node of the wrong type makes the cast throw
                // ClassCastException.
                float floatValue = (Float) first;
                float floatValue2 = (Float) second;
                Scrollable2DNode scrollable2DNode = (Scrollable2DNode) this.b;
                BuildersKt.c(scrollable2DNode.i2(), null, null, new Scrollable2DNode$setScrollSemanticsActions$1$1(scrollable2DNode, floatValue, floatValue2, null), 3);
                break;
            default:
                float floatValue3 = (Float) first;
                float floatValue4 = (Float) second;
                ScrollableNode scrollableNode = (ScrollableNode) this.b;
                BuildersKt.c(scrollableNode.i2(), null, null, new ScrollableNode$setScrollSemanticsActions$1$1(scrollableNode, floatValue3, floatValue4, null), 3);
                break;
        }
        return Boolean.TRUE;
    }
}
