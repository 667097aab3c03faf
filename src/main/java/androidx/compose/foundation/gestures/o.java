/*
 * Applies one action to its input using a single captured object chosen with the id: adjusting a
 * scroll offset, running a callback, passing a drag delta to a nested-scroll scope, tracking
 * layout coordinates for bring-into-view, or applying a function held in a MutableState.
 */
package androidx.compose.foundation.gestures;

import androidx.compose.runtime.MutableState;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.geometry.Rect;
import androidx.compose.ui.input.pointer.PointerInputChange;
import androidx.compose.ui.layout.LayoutCoordinates;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class o implements Function1 {
    public final int a;
    public final Object b;

    public o(Object captured, int id) {
        this.a = id;
        this.b = captured;
    }

    /**
     * This constructor fixes id 2 and keeps only the scope.
     */
    public o(Drag2DScope drag2DScope, Draggable2DNode draggable2DNode) {
        this.a = 2;
        this.b = drag2DScope;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object input) {
        int id = this.a;
        Unit unit = Unit.a;
        Object captured = this.b;
        switch (id) {
            case 0:
                ScrollingLogic2D scrollingLogic2D = (ScrollingLogic2D) captured;
                long offsetValue = ((Offset) input).a;
                // Id 0 and the default branch each pass the input offset, with two of the logic
                // object's own fields, to its method and wrap the returned long in a new Offset.
                long adjustedOffset = scrollingLogic2D.d(scrollingLogic2D.f, offsetValue, scrollingLogic2D.e);
                return new Offset(adjustedOffset);
            case 1:
                PointerInputChange pointerInputChange = (PointerInputChange) input;
                float detectorConstant = DragGestureDetectorKt.a;
                ((Function0) captured).invoke();
                return unit;
            case 2:
                long dragAmount = ((DragEvent.DragDelta) input).a;
                ((Drag2DScope) captured).a();
                throw null;
            case 3:
                long dragDelta = ((DragEvent.DragDelta) input).a;
                ((NestedScrollScope) captured).b(1, dragDelta);
                return unit;
            case 4:
                LayoutCoordinates layoutCoordinates = (LayoutCoordinates) input;
                ContentInViewNode contentInViewNode = ((ScrollableNode) captured).G;
                // Coordinates are stored on every call, but the in-view check runs only while u is
                // set, and u is cleared afterwards; a target rect for which w2 returns false sets
                // t and calls x2, and branch 0 of e clears t later.
                contentInViewNode.s = layoutCoordinates;
                if (contentInViewNode.u) {
                    Rect targetRect = contentInViewNode.v2();
                    if (targetRect != null && !contentInViewNode.w2(contentInViewNode.v, targetRect)) {
                        contentInViewNode.t = true;
                        contentInViewNode.x2();
                    }
                }
                contentInViewNode.u = false;
                return unit;
            case 5:
                // The function is read from the state on each call, so a new state value takes
                // effect without building a new object.
                return Float.valueOf(((Number) ((Function1) ((MutableState) captured).getValue()).invoke((Float) input)).floatValue());
            default:
                long scrollOffset = ((Offset) input).a;
                ScrollingLogic scrollingLogic = (ScrollingLogic) captured;
                long adjustedScrollOffset = scrollingLogic.e(scrollingLogic.k, scrollOffset, scrollingLogic.j);
                return new Offset(adjustedScrollOffset);
        }
    }
}
