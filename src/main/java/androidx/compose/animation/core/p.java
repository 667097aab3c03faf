/*
 * Runs as a disposable-effect body for one Transition and returns the dispose object for that
 * transition: kind 0 gives the rememberTransition variant, and any other kind gives the
 * updateTransition variant.
 */
package androidx.compose.animation.core;

import androidx.compose.runtime.DisposableEffectScope;

import kotlin.jvm.functions.Function1;

// Disposable-effect body that returns the matching dispose handler for a transition.
public final class p implements Function1 {
    /**
     * 0 selects the rememberTransition dispose object, and every other value selects the
     * updateTransition one.
     */
    public final int kind;
    public final Transition transition;

    public p(Transition transition, int kind) {
        this.kind = kind;
        this.transition = transition;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object scopeArg) {
        int kind = this.kind;
        Transition transition = this.transition;
        // The scope is cast but not otherwise used; the returned object is built from the captured
        // transition alone.
        DisposableEffectScope disposableEffectScope = (DisposableEffectScope) scopeArg;
        androidx.activity.compose.g transitionKtValue = TransitionKt.a;
        switch (kind) {
            case 0:
                return new TransitionKt$rememberTransition$lambda$13$lambda$12$$inlined$onDispose$1(transition);
            default:
                return new TransitionKt$updateTransition$lambda$3$lambda$2$$inlined$onDispose$1(transition);
        }
    }
}
