/*
 * Each instance captures five argument objects, a kind and an int, and invoke(composer, flags)
 * uses the kind to call one composable with those objects and the supplied Composer. Kinds 0 to 2
 * derive flags through RecomposeScopeImplKt.a and return Unit, while kinds 3 and up forward the
 * int and the raw flags Integer and return the callee's result. The general constructor stores its
 * second parameter in the field named fourth. Every call except kind 2 passes the fields in the
 * order first, fourth, second, third, fifth, so the arguments reach the callee in the order they
 * were given to the constructor.
 */
package androidx.compose.animation.core;

import androidx.compose.foundation.contextmenu.ContextMenuColors;
import androidx.compose.foundation.contextmenu.ContextMenuUi_androidKt;
import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.internal.ComposableLambdaImpl;
import androidx.compose.ui.Modifier;

import com.stripe.android.financialconnections.features.networkinglinksignup.NetworkingLinkSignupScreenKt;
import com.stripe.android.financialconnections.features.networkinglinksignup.NetworkingLinkSignupState;
import com.stripe.android.link.LinkAppearance;
import com.stripe.android.link.onramp.ui.OnrampKYCRefreshScreenKt;
import com.stripe.android.link.onramp.ui.VerifyKYCInfo;
import com.stripe.android.link.ui.wallet.WalletScreenKt;
import com.stripe.android.link.ui.wallet.WalletUiState;
import com.stripe.android.paymentsheet.PaymentSheet;
import com.stripe.android.paymentsheet.ui.UpdatePaymentMethodUIKt;
import com.stripe.android.paymentsheet.verticalmode.PaymentMethodRowButtonKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

// Recomposition callback for composables taking five captured arguments, selected by kind.
public final class q implements Function2 {
    /**
     * Branch selector; 0 to 7 have named cases, and any other value reaches the default row-button
     * call.
     */
    public final int kind;
    /**
     * First argument of the dispatched call for every kind; for kind 2 it is the lambda being
     * invoked.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    /**
     * Holds the general constructor's second parameter, so for kinds other than 2 it is passed as
     * the callee's second argument.
     */
    public final Object fourth;
    public final Object fifth;
    /**
     * Used as the flags source for kinds 0 to 2 and forwarded unchanged for kinds 3 and up.
     */
    public final int changed;

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object flagsArg) {
        // Reading the fields directly, each branch casts them to its callee's parameter types
        // without checking.
        switch (this.kind) {
            case 0:
                Transition transition = (Transition) this.first;
                Transition.TransitionAnimationState transitionAnimationState = (Transition.TransitionAnimationState) this.fourth;
                FiniteAnimationSpec finiteAnimationSpec = (FiniteAnimationSpec) this.fifth;
                Composer composer = (Composer) composerArg;
                ((Integer) flagsArg).intValue();
                // Setting bit 0 first means a captured 4 becomes 5 before RecomposeScopeImplKt.a
                // sees it.
                int updatedFlags = RecomposeScopeImplKt.a(this.changed | 1);
                // The two untyped values in second and third go to TransitionKt.a unchanged,
                // between the animation state and the spec.
                TransitionKt.a(transition, transitionAnimationState, this.second, this.third, finiteAnimationSpec, composer, updatedFlags);
                return Unit.a;
            case 1:
                String text = (String) this.first;
                ContextMenuColors contextMenuColors = (ContextMenuColors) this.fourth;
                Modifier modifier = (Modifier) this.second;
                Function3 content = (Function3) this.third;
                Function0 action = (Function0) this.fifth;
                Composer menuComposer = (Composer) composerArg;
                ((Integer) flagsArg).getClass();
                // Same field order as kind 0: text, colors, modifier, content, then the Function0
                // action.
                ContextMenuUi_androidKt.c(text, contextMenuColors, modifier, content, action, menuComposer, RecomposeScopeImplKt.a(this.changed | 1));
                return Unit.a;
            case 2:
                ComposableLambdaImpl composableLambdaImpl = (ComposableLambdaImpl) this.first;
                Composer lambdaComposer = (Composer) composerArg;
                ((Integer) flagsArg).intValue();
                // Kind 2 passes second to fifth in field order, not the shuffled order, and
                // applies RecomposeScopeImplKt.a before setting bit 0 rather than after.
                composableLambdaImpl.e(this.second, this.third, this.fourth, this.fifth, lambdaComposer, RecomposeScopeImplKt.a(this.changed) | 1);
                return Unit.a;
            case 3:
                // From kind 3 on, the captured int and the flags Integer go to the callee
                // unchanged, and its result is returned in place of Unit.
                return NetworkingLinkSignupScreenKt.a((NetworkingLinkSignupState) this.first, (Function1) this.fourth, (Function1) this.second, (Function0) this.third, (Function0) this.fifth, this.changed, (Composer) composerArg, (Integer) flagsArg);
            case 4:
                return OnrampKYCRefreshScreenKt.b((LinkAppearance) this.first, (VerifyKYCInfo) this.fourth, (Function0) this.second, (Function0) this.third, (Function0) this.fifth, this.changed, (Composer) composerArg, (Integer) flagsArg);
            case 5:
                return WalletScreenKt.p((WalletUiState) this.first, (Function1) this.fourth, (Function1) this.second, (Function0) this.third, (Function0) this.fifth, this.changed, (Composer) composerArg, (Integer) flagsArg);
            case 6:
                // All four strings follow the constructor order (first, fourth, second, third),
                // with the Modifier last.
                return UpdatePaymentMethodUIKt.i((String) this.first, (String) this.fourth, (String) this.second, (String) this.third, (Modifier) this.fifth, this.changed, (Composer) composerArg, (Integer) flagsArg);
            case 7:
                return PaymentMethodRowButtonKt.j((PaddingValues) this.first, (Function3) this.fourth, (Modifier) this.second, (PaymentSheet.Appearance.Embedded.RowStyle.FlatWithDisclosure) this.third, (Function3) this.fifth, this.changed, (Composer) composerArg, (Integer) flagsArg);
            // Kinds other than 0 to 7 reach this call and cast their fields to the row-button
            // types; a mismatch throws ClassCastException.
            default:
                return PaymentMethodRowButtonKt.a((PaddingValues) this.first, (Function3) this.fourth, (Modifier) this.second, (Function3) this.third, (Function3) this.fifth, this.changed, (Composer) composerArg, (Integer) flagsArg);
        }
    }

    /**
     * Fixes kind 2 and stores second to fifth in the fields of the same names, matching the call
     * order used by that kind.
     */
    public q(ComposableLambdaImpl composableLambdaImpl, Object second, Object third, Object fourth, Object fifth, int changed) {
        this.kind = 2;
        this.first = composableLambdaImpl;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.changed = changed;
    }

    /**
     * The parameter order (first, fourth, second, third, fifth) is the order in which invoke
     * passes the fields to the callee, so callers give the callee's arguments in order.
     */
    public q(Object first, Object fourth, Object second, Object third, Object fifth, int changed, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.changed = changed;
    }
}
