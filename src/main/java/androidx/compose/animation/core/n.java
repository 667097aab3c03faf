/*
 * Each instance captures a kind tag, two argument objects and an int, and invoke(composer, flags)
 * switches on the kind to call one composable function with those arguments and the supplied
 * Composer. Kinds 0 to 7 derive a flags int from the captured int through RecomposeScopeImplKt.a
 * and return Unit. Kinds 8 and up pass the captured int and the raw flags object straight through
 * and return the callee's result. The casts in invoke are unchecked, so whoever builds an instance
 * must pair each kind with the argument types that its branch expects.
 */
package androidx.compose.animation.core;

import androidx.compose.foundation.CanvasKt;
import androidx.compose.foundation.layout.RowScope;
import androidx.compose.foundation.pager.PagerLazyLayoutItemProvider;
import androidx.compose.material.ComposableSingletons$SnackbarHostKt;
import androidx.compose.material.SnackbarData;
import androidx.compose.material.SnackbarHostKt;
import androidx.compose.material.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.CompositionLocalKt;
import androidx.compose.runtime.ProvidedValue;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.internal.ComposableLambdaImpl;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.focus.FocusRequester;
import androidx.compose.ui.text.TextStyle;
import androidx.lifecycle.LifecycleOwner;
import androidx.navigation.NavBackStackEntry;

import com.stripe.android.common.ui.PaymentElementComposeKt;
import com.stripe.android.financialconnections.exception.AccountNoneEligibleForPaymentMethodError;
import com.stripe.android.financialconnections.features.common.ErrorContentKt;
import com.stripe.android.financialconnections.features.common.ListItemKt;
import com.stripe.android.financialconnections.features.common.ModalBottomSheetContentKt;
import com.stripe.android.financialconnections.features.common.SharedPartnerAuthKt;
import com.stripe.android.financialconnections.features.institutionpicker.InstitutionPickerScreenKt;
import com.stripe.android.financialconnections.features.linkaccountpicker.LinkAccountPickerScreenKt;
import com.stripe.android.financialconnections.features.networkinglinksignup.NetworkingLinkSignupScreenKt;
import com.stripe.android.financialconnections.features.networkinglinksignup.NetworkingLinkSignupState;
import com.stripe.android.financialconnections.features.networkinglinkverification.NetworkingLinkVerificationScreenKt;
import com.stripe.android.financialconnections.features.networkinglinkverification.NetworkingLinkVerificationState;
import com.stripe.android.financialconnections.features.reset.ResetScreenKt;
import com.stripe.android.financialconnections.model.AddNewAccount;
import com.stripe.android.financialconnections.navigation.Destination;
import com.stripe.android.financialconnections.navigation.bottomsheet.BackstackSafeContentKt;
import com.stripe.android.financialconnections.navigation.bottomsheet.BottomSheetNavigator;
import com.stripe.android.financialconnections.navigation.topappbar.TopAppBarState;
import com.stripe.android.financialconnections.presentation.Async;
import com.stripe.android.financialconnections.ui.TextResource;
import com.stripe.android.financialconnections.ui.components.BottomSheetKt;
import com.stripe.android.financialconnections.ui.components.ScaffoldKt;
import com.stripe.android.financialconnections.ui.components.TopAppBarKt;
import com.stripe.android.financialconnections.ui.sdui.BulletUI;
import com.stripe.android.financialconnections.ui.theme.FinancialConnectionsColors;
import com.stripe.android.link.LinkActivityViewModel;
import com.stripe.android.link.LinkScreenContentKt;
import com.stripe.android.link.ui.LinkButtonKt;
import com.stripe.android.link.ui.wallet.DefaultPaymentUI;
import com.stripe.android.paymentelement.callbacks.PaymentElementCallbacks;
import com.stripe.android.paymentsheet.PaymentSheet;
import com.stripe.android.uicore.elements.bottomsheet.StripeBottomSheetState;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

// Recomposition callback that re-invokes one of several composables, selected by kind.
public final class n implements Function2 {
    /**
     * Selects the branch in invoke; kinds 0 to 28 have named cases, and any other value, negative
     * ones included, reaches the default branch.
     */
    public final int kind;
    /**
     * First argument of the dispatched call, cast in invoke to whatever its kind needs, such as
     * Transition, Modifier, SnackbarData or a Destination.
     */
    public final Object target;
    /**
     * For kinds 0, 1 and 3 to 6, bit 0 is set before RecomposeScopeImplKt.a is applied; kind 7
     * applies it first and sets bit 0 afterwards; kind 2 passes it as h's first argument; kinds 8
     * and up forward it unchanged.
     */
    public final int changed;
    /**
     * Second argument of the dispatched call, cast per kind, often a content lambda (Function1,
     * Function2) or a Modifier.
     */
    public final Object value;

    /**
     * Fixes kind 2 for a pager item provider; the fourth int parameter is read nowhere and is not
     * stored.
     */
    public n(PagerLazyLayoutItemProvider pagerLazyLayoutItemProvider, int changed, Object value, int unusedFlags) {
        this.kind = 2;
        this.target = pagerLazyLayoutItemProvider;
        this.changed = changed;
        this.value = value;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object flagsArg) {
        // Copies the fields into locals once so every branch reads the same values.
        int kind = this.kind;
        Unit unit = Unit.a;
        int changed = this.changed;
        Object value = this.value;
        Object target = this.target;
        // Every branch takes the Composer from the first invoke argument; the second argument is
        // an Integer whose value kinds 0 to 7 ignore.
        switch (kind) {
            // Re-invokes the Transition's a with the captured value as its first argument.
            case 0:
                Transition transition = (Transition) target;
                Composer composer = (Composer) composerArg;
                ((Integer) flagsArg).intValue();
                // Setting bit 0 before RecomposeScopeImplKt.a means a captured int of 6 is passed
                // as 7, and 7 stays 7.
                transition.a(value, composer, RecomposeScopeImplKt.a(changed | 1));
                return unit;
            case 1:
                Modifier modifier = (Modifier) target;
                Function1 drawFunction = (Function1) value;
                Composer canvasComposer = (Composer) composerArg;
                ((Integer) flagsArg).intValue();
                CanvasKt.a(modifier, drawFunction, canvasComposer, RecomposeScopeImplKt.a(changed | 1));
                return unit;
            case 2:
                // Unlike the other low kinds, the captured int is not used as flags here.
                PagerLazyLayoutItemProvider pagerLazyLayoutItemProvider = (PagerLazyLayoutItemProvider) target;
                ((Integer) flagsArg).getClass();
                // The captured int goes to h as its first argument, and the flags are always
                // RecomposeScopeImplKt.a(1), whatever value was captured.
                pagerLazyLayoutItemProvider.h(changed, value, (Composer) composerArg, RecomposeScopeImplKt.a(1));
                return unit;
            case 3:
                // Snackbar kind, normally built by the three-argument constructor that fixes kind
                // 3.
                SnackbarData snackbarData = (SnackbarData) target;
                Modifier snackbarModifier = (Modifier) value;
                ComposableLambdaImpl composableLambdaImpl = ComposableSingletons$SnackbarHostKt.a;
                ((Integer) flagsArg).getClass();
                SnackbarHostKt.a(snackbarData, snackbarModifier, (Composer) composerArg, RecomposeScopeImplKt.a(changed | 1));
                return unit;
            case 4:
                ((Integer) flagsArg).intValue();
                // Calls TextKt.a with a TextStyle and a Function2 content lambda.
                TextKt.a((TextStyle) target, (Function2) value, (Composer) composerArg, RecomposeScopeImplKt.a(changed | 1));
                return unit;
            case 5:
                ((Integer) flagsArg).intValue();
                // Single ProvidedValue form; kind 6 below is the array form with the same argument
                // layout.
                CompositionLocalKt.a((ProvidedValue) target, (Function2) value, (Composer) composerArg, RecomposeScopeImplKt.a(changed | 1));
                return unit;
            case 6:
                ((Integer) flagsArg).intValue();
                CompositionLocalKt.b((ProvidedValue[]) target, (Function2) value, (Composer) composerArg, RecomposeScopeImplKt.a(changed | 1));
                return unit;
            // The order is reversed from the other low kinds: RecomposeScopeImplKt.a is applied to
            // the raw int and bit 0 is ORed into its result, so the outcome can differ from
            // a(changed | 1).
            case 7:
                ((Integer) flagsArg).intValue();
                ((ComposableLambdaImpl) target).b(value, (Composer) composerArg, RecomposeScopeImplKt.a(changed) | 1);
                return unit;
            // From here on the callee receives the captured int and the flags Integer unchanged,
            // and its return value, not Unit, becomes invoke's result.
            case 8:
                return PaymentElementComposeKt.a((String) target, (PaymentElementCallbacks) value, changed, (Composer) composerArg, (Integer) flagsArg);
            case 9:
                return ErrorContentKt.d((AccountNoneEligibleForPaymentMethodError) target, (Function0) value, changed, (Composer) composerArg, (Integer) flagsArg);
            case 10:
                return ListItemKt.a((BulletUI) target, (Function1) value, changed, (Composer) composerArg, (Integer) flagsArg);
            case 11:
                return ModalBottomSheetContentKt.a((TextResource) target, (Function1) value, changed, (Composer) composerArg, (Integer) flagsArg);
            case 12:
                return ModalBottomSheetContentKt.h((List) target, (Function1) value, changed, (Composer) composerArg, (Integer) flagsArg);
            case 13:
                return ModalBottomSheetContentKt.f((TextResource.Text) target, (Function1) value, changed, (Composer) composerArg, (Integer) flagsArg);
            case 14:
                return SharedPartnerAuthKt.i((Modifier) target, (String) value, changed, (Composer) composerArg, (Integer) flagsArg);
            case 15:
                return InstitutionPickerScreenKt.o((Function1) target, (FinancialConnectionsColors) value, changed, (Composer) composerArg, (Integer) flagsArg);
            case 16:
                return LinkAccountPickerScreenKt.i((String) target, (String) value, changed, (Composer) composerArg, (Integer) flagsArg);
            case 17:
                return LinkAccountPickerScreenKt.c((Function0) target, (AddNewAccount) value, changed, (Composer) composerArg, (Integer) flagsArg);
            case 18:
                return NetworkingLinkSignupScreenKt.h((NetworkingLinkSignupState.Payload) target, (FocusRequester) value, changed, (Composer) composerArg, (Integer) flagsArg);
            case 19:
                return NetworkingLinkVerificationScreenKt.a((NetworkingLinkVerificationState) target, (Function1) value, changed, (Composer) composerArg, (Integer) flagsArg);
            case 20:
                return ResetScreenKt.b((Async) target, (Function1) value, changed, (Composer) composerArg, (Integer) flagsArg);
            case 21:
                // Destination.d is static and receives the Destination instance itself as its
                // first argument, followed by the back-stack entry.
                return Destination.d((Destination) target, (NavBackStackEntry) value, changed, (Composer) composerArg, (Integer) flagsArg);
            case 22:
                return BackstackSafeContentKt.a((LifecycleOwner) target, (Function2) value, changed, (Composer) composerArg, (Integer) flagsArg);
            case 23:
                return BottomSheetKt.a((BottomSheetNavigator) target, (Function2) value, changed, (Composer) composerArg, (Integer) flagsArg);
            case 24:
                // The target here is a Function2 and the value a Function3, the reverse of most
                // kinds, which put a state or Modifier first.
                return ScaffoldKt.a((Function2) target, (Function3) value, changed, (Composer) composerArg, (Integer) flagsArg);
            case 25:
                return TopAppBarKt.b((TopAppBarState) target, (Function0) value, changed, (Composer) composerArg, (Integer) flagsArg);
            case 26:
                return LinkScreenContentKt.a((LinkActivityViewModel) target, (StripeBottomSheetState) value, changed, (Composer) composerArg, (Integer) flagsArg);
            case 27:
                return LinkButtonKt.j((String) target, (PaymentSheet.ButtonThemes.LinkButtonTheme) value, changed, (Composer) composerArg, (Integer) flagsArg);
            case 28:
                return LinkButtonKt.b((DefaultPaymentUI) target, (PaymentSheet.ButtonThemes.LinkButtonTheme) value, changed, (Composer) composerArg, (Integer) flagsArg);
            // Any kind not listed above lands here and casts target to RowScope; if another type
            // was captured, the cast throws ClassCastException.
            default:
                return LinkButtonKt.g((RowScope) target, (PaymentSheet.ButtonThemes.LinkButtonTheme) value, changed, (Composer) composerArg, (Integer) flagsArg);
        }
    }

    /**
     * Fixes kind 3, storing the snackbar data as target and the modifier as value.
     */
    public n(SnackbarData snackbarData, Modifier modifier, int changed) {
        this.kind = 3;
        ComposableLambdaImpl composableLambdaImpl = ComposableSingletons$SnackbarHostKt.a;
        this.target = snackbarData;
        this.value = modifier;
        this.changed = changed;
    }

    /**
     * General constructor; the kind must match the types of target and value, because invoke casts
     * them without checking.
     */
    public n(Object target, Object value, int changed, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
        this.changed = changed;
    }
}
