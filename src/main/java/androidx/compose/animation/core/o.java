/*
 * Each instance captures a float, a kind and a target object, and invoke(argument) uses the kind
 * to give the float one of four roles. Kind 0 treats the argument as a frame time in nanoseconds
 * and advances a Transition, dividing elapsed time by the float. Kind 1 builds a
 * ProgressBarRangeInfo from the float and a range and sets it on a semantics receiver. Kind 2
 * multiplies an incoming Size by the float and stores it in a MutableState only when it changed.
 * Every other kind draws a horizontal line of the float's width in Dp along the bottom of the draw
 * area.
 */
package androidx.compose.animation.core;

import androidx.compose.foundation.BorderStroke;
import androidx.compose.material.TextFieldKt;
import androidx.compose.runtime.MutableLongState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotMutableLongStateImpl;
import androidx.compose.runtime.SnapshotMutableStateImpl;
import androidx.compose.ui.geometry.Size;
import androidx.compose.ui.graphics.drawscope.ContentDrawScope;
import androidx.compose.ui.graphics.drawscope.DrawScope;
import androidx.compose.ui.semantics.ProgressBarRangeInfo;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.semantics.SemanticsPropertiesKt;
import androidx.compose.ui.semantics.SemanticsPropertyKey;
import androidx.compose.ui.semantics.SemanticsPropertyReceiver;
import androidx.compose.ui.unit.Dp;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.math.MathKt;
import kotlin.ranges.ClosedFloatingPointRange;
import kotlin.ranges.RangesKt;
import kotlin.reflect.KProperty;

// Single-argument callback parameterised by a float, selected by kind.
public final class o implements Function1 {
    /**
     * Branch selector for invoke: 0, 1 and 2 have their own cases, and every other value draws the
     * bottom line.
     */
    public final int kind;
    /**
     * Duration divisor for kind 0, progress value for kind 1, size multiplier for kind 2, stroke
     * width in Dp otherwise.
     */
    public final float scale;
    /**
     * Transition, ClosedFloatingPointRange, MutableState of Size or BorderStroke, depending on the
     * kind.
     */
    public final Object target;

    /**
     * General constructor; note that the parameter order (scale, kind, target) differs from the
     * field order.
     */
    public o(float scale, int kind, Object target) {
        this.kind = kind;
        this.scale = scale;
        this.target = target;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object argument) {
        int kind = this.kind;
        // Combined with the scale test below, the second argument to h ends up true only when
        // scale is exactly 0.
        boolean zeroScale = true;
        Unit unit = Unit.a;
        Object target = this.target;
        float scale = this.scale;
        switch (kind) {
            case 0:
                Transition transition = (Transition) target;
                long frameTimeNanos = (Long) argument;
                // Nothing happens for this frame when transition.g() returns true.
                if (!transition.g()) {
                    MutableLongState mutableLongState = transition.g;
                    // The first frame only records the start time.
                    if (((SnapshotMutableLongStateImpl) mutableLongState).b() == Long.MIN_VALUE) {
                        ((SnapshotMutableLongStateImpl) mutableLongState).s(frameTimeNanos);
                        // The first frame also sets transition.a.a to TRUE.
                        MutableState mutableState = transition.a.a;
                        Boolean bool = Boolean.TRUE;
                        ((SnapshotMutableStateImpl) mutableState).setValue(bool);
                    }
                    // Elapsed time since the recorded start; with a start of 1,000,000,000 and a
                    // frame at 1,016,000,000 this is 16,000,000 ns.
                    long playTimeNanos = frameTimeNanos - ((SnapshotMutableLongStateImpl) mutableLongState).b();
                    // A zero scale skips the division, which would otherwise produce an infinite
                    // double; a scale of 2 turns 16,000,000 ns into 8,000,000 through MathKt.c.
                    if (scale != 0.0f) {
                        playTimeNanos = MathKt.c((double) playTimeNanos / scale);
                    }
                    transition.n(playTimeNanos);
                    // Passes the same play time to n and then h; the order of these two calls is
                    // kept as is.
                    transition.h(playTimeNanos, scale != 0.0f ? false : zeroScale);
                }
                return unit;
            case 1:
                ClosedFloatingPointRange closedFloatingPointRange = (ClosedFloatingPointRange) target;
                SemanticsPropertyReceiver semantics = (SemanticsPropertyReceiver) argument;
                // The progress value is RangesKt.f applied to scale and the range, and the range
                // itself is also stored in the info.
                ProgressBarRangeInfo progressBarRangeInfo = new ProgressBarRangeInfo(((Number) RangesKt.f(scale, closedFloatingPointRange)).floatValue(), closedFloatingPointRange);
                KProperty[] properties = SemanticsPropertiesKt.a;
                SemanticsPropertyKey semanticsPropertyKey = SemanticsProperties.c;
                KProperty kProperty = SemanticsPropertiesKt.a[1];
                // Writes the info under the key SemanticsProperties.c.
                semantics.a(semanticsPropertyKey, progressBarRangeInfo);
                return unit;
            case 2:
                MutableState sizeState = (MutableState) target;
                Size size = (Size) argument;
                // A Size packs the float bits of the width in the high 32 bits and the height in
                // the low 32; a 100 by 50 size with scale 1.5 gives 150 by 75.
                float scaledWidth = Float.intBitsToFloat((int) (size.a >> 32)) * scale;
                float scaledHeight = Float.intBitsToFloat((int) (size.a & 4294967295L)) * scale;
                // Compares each scaled component with the stored Size, so an unchanged result
                // causes no state write.
                if (Float.intBitsToFloat((int) (((Size) sizeState.getValue()).a >> 32)) != scaledWidth || Float.intBitsToFloat((int) (((Size) sizeState.getValue()).a & 4294967295L)) != scaledHeight) {
                    // Repacks the two floats into the same high/low layout before wrapping them in
                    // a new Size.
                    long packedSize = (long) Float.floatToRawIntBits(scaledWidth) << 32 | Float.floatToRawIntBits(scaledHeight) & 4294967295L;
                    sizeState.setValue(new Size(packedSize));
                }
                return unit;
            default:
                // Border-line kind: the target is a BorderStroke, and the float is a width in Dp.
                final BorderStroke borderStroke = (BorderStroke) target;
                ContentDrawScope contentDrawScope = (ContentDrawScope) argument;
                float textFieldConstant = TextFieldKt.a;
                // b2 is called on the scope before any line is drawn, so it runs even when the
                // width test below skips the line.
                contentDrawScope.b2();
                // Draws a line of the stroke's width along the bottom edge.
                if (!Dp.a(scale, 0.0f)) {
                    // Converts the Dp width to pixels: 1 Dp at density 2.75 gives 2.75 px.
                    float strokeWidthPx = contentDrawScope.getDensity() * scale;
                    // Takes the height from the low half of F() and moves up half the stroke, so
                    // the stroke's whole width stays inside the bottom edge: height 56 with a 2 px
                    // stroke gives y 55.
                    float lineY = Float.intBitsToFloat((int) (contentDrawScope.F() & 4294967295L)) - strokeWidthPx / 2;
                    // Draws from x 0 to the width in the high half of F() at the same y, passing
                    // the stroke's b field, the pixel width and the constant 496 unchanged.
                    DrawScope.c2(contentDrawScope, borderStroke.b,
                            (long) Float.floatToRawIntBits(0.0f) << 32 | Float.floatToRawIntBits(lineY) & 4294967295L,
                            (long) Float.floatToRawIntBits(Float.intBitsToFloat((int) (contentDrawScope.F() >> 32))) << 32
                                    | Float.floatToRawIntBits(lineY) & 4294967295L,
                            strokeWidthPx, 0.0f, 496);
                }
                return unit;
        }
    }

    /**
     * Fixes kind 0 for frame-driven transition updates, with scale as the duration divisor.
     */
    public o(Transition transition, float scale) {
        this.kind = 0;
        this.target = transition;
        this.scale = scale;
    }
}
