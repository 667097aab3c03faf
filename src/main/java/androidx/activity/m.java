/*
 * Easing curve plus static one-line accessors for platform values: blend mode constants, the
 * Configuration color mode, the window cutout mode, the four Insets edges, and casts to
 * AutofillValue and OnBackInvokedDispatcher. transform picks its curve from the stored kind, a
 * bounce-out for 9 and identity otherwise; the no-argument constructor stores 10, so instances
 * made through it map each fraction to itself.
 */
package androidx.activity;

import android.content.res.Configuration;
import android.graphics.BlendMode;
import android.graphics.Insets;
import android.view.WindowManager;
import android.view.autofill.AutofillValue;
import android.window.OnBackInvokedDispatcher;

import androidx.compose.animation.core.CubicBezierEasing;
import androidx.compose.animation.core.Easing;
import androidx.compose.animation.core.EasingFunctionsKt;
import androidx.compose.animation.core.EasingKt;

public final class m implements Easing {
    /**
     * Curve selector read by transform; set only in the constructor.
     */
    public final int a;

    public m() {
        a = 10;
    }

    /**
     * Unchecked cast; a value of another type fails with ClassCastException.
     */
    public static AutofillValue e(Object obj) {
        return (AutofillValue) obj;
    }

    public static OnBackInvokedDispatcher f(Object obj) {
        return (OnBackInvokedDispatcher) obj;
    }

    public static BlendMode d() {
        return BlendMode.CLEAR;
    }

    public static BlendMode k() {
        return BlendMode.COLOR;
    }

    public static BlendMode j() {
        return BlendMode.COLOR_BURN;
    }

    public static int b(Configuration configuration) {
        return configuration.colorMode;
    }

    public static BlendMode x() {
        return BlendMode.DIFFERENCE;
    }

    public static BlendMode o() {
        return BlendMode.DST;
    }

    public static BlendMode l() {
        return BlendMode.DST_ATOP;
    }

    public static BlendMode r() {
        return BlendMode.DST_IN;
    }

    public static BlendMode p() {
        return BlendMode.DST_OVER;
    }

    public static BlendMode y() {
        return BlendMode.EXCLUSION;
    }

    public static BlendMode v() {
        return BlendMode.HARD_LIGHT;
    }

    public static BlendMode A() {
        return BlendMode.HUE;
    }

    public static int c(Insets insets) {
        return insets.left;
    }

    public static BlendMode m() {
        return BlendMode.LUMINOSITY;
    }

    public static BlendMode z() {
        return BlendMode.MULTIPLY;
    }

    public static BlendMode B() {
        return BlendMode.SATURATION;
    }

    public static BlendMode w() {
        return BlendMode.SOFT_LIGHT;
    }

    public static BlendMode t() {
        return BlendMode.SRC;
    }

    public static BlendMode q() {
        return BlendMode.SRC_IN;
    }

    public static BlendMode n() {
        return BlendMode.SRC_OVER;
    }

    /**
     * Writes the color mode straight into the given Configuration, changing the caller's object.
     */
    public static void g(Configuration configuration, int colorMode) {
        configuration.colorMode = colorMode;
    }

    public static void h(WindowManager.LayoutParams layoutParams, int layoutInDisplayCutoutMode) {
        layoutParams.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
    }

    public static int u(Insets insets) {
        return insets.bottom;
    }

    public static int s(Insets insets) {
        return insets.right;
    }

    public static int i(Insets insets) {
        return insets.top;
    }

    @Override
    public float transform(float fraction) {
        switch (this.a) {
            case 9: {
                // Bounce-out easing curve.
                int ignored = EasingFunctionsKt.a;
                float result;
                // First arc of the bounce: 7.5625 is 121/16, so at the 4/11 breakpoint (0.3636...)
                // the value reaches 1; for 0.2 it gives 0.3025.
                if (fraction < 0.36363637F) {
                    result = 7.5625F * fraction * fraction;
                } else {
                    float curve;
                    float floor;
                    // Later arcs are the same parabola centred at 6/11, 9/11 and 21/22 and lifted
                    // by 0.75, 0.9375 and 0.984375, each touching 1 at its ends (4/11, 8/11, 10/11
                    // and 1). For 0.5: shifted is about -0.04545, squared times 7.5625 gives
                    // 0.015625, plus 0.75 gives 0.765625.
                    if (fraction < 0.72727275F) {
                        float shifted = fraction - 0.54545456F;
                        curve = 7.5625F * shifted * shifted;
                        floor = 0.75F;
                    } else if (fraction < 0.90909094F) {
                        float shifted = fraction - 0.8181818F;
                        curve = 7.5625F * shifted * shifted;
                        floor = 0.9375F;
                    } else {
                        float shifted = fraction - 0.95454544F;
                        curve = 7.5625F * shifted * shifted;
                        floor = 0.984375F;
                    }
                    result = curve + floor;
                }
                return result;
            }
            // Any kind other than 9 is linear: the fraction is returned unchanged.
            default: {
                CubicBezierEasing ignored = EasingKt.a;
                return fraction;
            }
        }
    }
}
