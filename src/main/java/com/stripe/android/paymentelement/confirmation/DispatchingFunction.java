/*
 * Routes one Function1 call to one of many bodies, chosen by an integer kind that is fixed when
 * the instance is built, and passes along two captured objects plus the argument of the call.
 * Cases 0 through 16 give all three values to static or companion methods of other payment, UI and
 * captcha classes, casting each value to the type that method takes. The remaining cases run their
 * bodies inline and return Unit. The fields are final, so the body an instance runs never changes
 * after construction, and instances share no state.
 */
package com.stripe.android.paymentelement.confirmation;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.ui.layout.LayoutCoordinates;
import androidx.compose.ui.unit.Density;
import androidx.lifecycle.ViewModelLazy;

import com.stripe.android.ConfirmStripeIntentParamsFactory;
import com.stripe.android.core.model.Country;
import com.stripe.android.financialconnections.launcher.FinancialConnectionsSheetInstantDebitsResult;
import com.stripe.android.lpmfoundations.paymentmethod.PaymentMethodMetadata;
import com.stripe.android.model.StripeIntent;
import com.stripe.android.paymentelement.confirmation.cvc.CvcRecollectionConfirmationDefinition;
import com.stripe.android.paymentelement.confirmation.intent.IntentFirstConfirmationInterceptor;
import com.stripe.android.paymentelement.embedded.content.DefaultEmbeddedContentHelper;
import com.stripe.android.paymentelement.embedded.manage.ManageActivity;
import com.stripe.android.payments.DefaultReturnUrl;
import com.stripe.android.payments.bankaccount.ui.CollectBankAccountViewModel;
import com.stripe.android.payments.core.authentication.threeds2.Stripe3ds2TransactionActivity;
import com.stripe.android.payments.core.injection.NextActionHandlerModule;
import com.stripe.android.paymentsheet.FormHelper;
import com.stripe.android.paymentsheet.paymentdatacollection.cvcrecollection.CvcRecollectionData;
import com.stripe.android.paymentsheet.paymentdatacollection.cvcrecollection.CvcRecollectionLauncher;
import com.stripe.android.stripe3ds2.transaction.ChallengeResult;
import com.stripe.android.ui.core.cardscan.CardScanGoogleLauncher;
import com.stripe.android.ui.core.elements.SaveForFutureUseController;
import com.stripe.android.ui.core.elements.SaveForFutureUseElementUIKt;
import com.stripe.android.ui.core.elements.SetAsDefaultPaymentMethodController;
import com.stripe.android.ui.core.elements.SetAsDefaultPaymentMethodElementUIKt;
import com.stripe.android.uicore.navigation.KeyboardControllerKt;
import com.stripe.android.view.AuthActivityStarterHost;
import com.stripe.android.view.CountryTextInputLayout;
import com.stripe.hcaptcha.HCaptcha;
import com.stripe.hcaptcha.config.HCaptchaConfig;
import com.ralronia.aegis.offline.CallbackRunnable;

import dagger.Lazy;

import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.android.HandlerContext;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder;

import okhttp3.internal.cache.DiskLruCache;

/**
 * Shared lambda implementation; {@code kind} selects which body runs, with the two captured values.
 */
public final class DispatchingFunction implements Function1 {
    /**
     * Selects the body in invoke: 0 through 18 each have their own case, and every other value,
     * negative or larger, falls to the default body.
     */
    public final int kind;
    /**
     * First captured value, passed as the first argument of the selected body; its expected type
     * depends on kind, so a mismatch shows up only as a ClassCastException when invoke runs.
     */
    public final Object first;
    /**
     * Second captured value, cast to the second parameter type that the selected body expects;
     * like first, it is not checked until invoke.
     */
    public final Object second;

    /**
     * The parameter order (first, second, kind) differs from the field order, so callers must put
     * the selector last; for example, new DispatchingFunction(serializerA, serializerB, 18) builds
     * the key/value descriptor body.
     */
    public DispatchingFunction(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Casts arg to the type the selected body needs and returns that body's result; bodies that
     * produce nothing return Unit.INSTANCE, because Function1 must return an Object.
     */
    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object arg) {
        // Each case reads the captured fields only at call time, so one instance can be invoked
        // repeatedly and runs the same body with the same captured objects each time.
        switch (this.kind) {
            case 0:
                return ConfirmationMediator.b((ConfirmationMediator) this.first, (Function1) this.second, (Parcelable) arg);
            case 1:
                return CvcRecollectionConfirmationDefinition.a((CvcRecollectionLauncher) this.first, (ConfirmationHandler.Args) this.second, (CvcRecollectionData) arg);
            case 2:
                return IntentFirstConfirmationInterceptor.b((PaymentMethodConfirmationOption.Saved) this.first, (IntentFirstConfirmationInterceptor) this.second, (ConfirmStripeIntentParamsFactory) arg);
            case 3:
                return IntentFirstConfirmationInterceptor.a((PaymentMethodConfirmationOption.New) this.first, (IntentFirstConfirmationInterceptor) this.second, (ConfirmStripeIntentParamsFactory) arg);
            case 4:
                return DefaultEmbeddedContentHelper.i((DefaultEmbeddedContentHelper) this.first, (PaymentMethodMetadata) this.second, (String) arg);
            case 5:
                return DefaultEmbeddedContentHelper.b((DefaultEmbeddedContentHelper) this.first, (FormHelper) this.second, (String) arg);
            case 6:
                return ManageActivity.y((Density) this.first, (MutableState) this.second, (LayoutCoordinates) arg);
            case 7:
                return CollectBankAccountViewModel.c((CollectBankAccountViewModel) this.first, (FinancialConnectionsSheetInstantDebitsResult.Completed) this.second, (StripeIntent) arg);
            case 8:
                return Stripe3ds2TransactionActivity.x((Stripe3ds2TransactionActivity) this.first, (ViewModelLazy) this.second, (ChallengeResult) arg);
            case 9:
                return ((NextActionHandlerModule.Companion) null).a((Lazy) this.first, (DefaultReturnUrl) this.second, (AuthActivityStarterHost) arg);
            case 10:
                return CardScanGoogleLauncher.Companion.a((CardScanGoogleLauncher) this.first, (Function1) this.second, (ActivityResult) arg);
            case 11:
                return SaveForFutureUseElementUIKt.b((SaveForFutureUseController) this.first, (State) this.second, (Boolean) arg);
            case 12:
                return SetAsDefaultPaymentMethodElementUIKt.b((SetAsDefaultPaymentMethodController) this.first, (State) this.second, (Boolean) arg);
            case 13:
                return KeyboardControllerKt.b((View) this.first, (MutableState) this.second, (DisposableEffectScope) arg);
            case 14:
                return CountryTextInputLayout.w((Context) this.first, (CountryTextInputLayout) this.second, (ViewGroup) arg);
            case 15:
                return CountryTextInputLayout.u((CountryTextInputLayout) this.first, (String) this.second, (Country) arg);
            case 16:
                return HCaptcha.d((HCaptcha) this.first, (HCaptchaConfig) this.second, (String) arg);
            case 17:
                // The Throwable argument is cast but never used; whatever the failure, this body
                // only passes the captured runnable to removeCallbacks on the captured context's
                // field, then returns Unit.
                HandlerContext handlerContext = (HandlerContext) this.first;
                CallbackRunnable callbackRunnable = (CallbackRunnable) this.second;
                Throwable it = (Throwable) arg;
                handlerContext.a.removeCallbacks(callbackRunnable);
                return Unit.INSTANCE;
            case 18:
                // Calls the builder twice, first with "key" and the first serializer's descriptor,
                // then with "value" and the second's; kotlinx serialization indexes class elements
                // in the order they are added, so swapping these calls would swap the element
                // indexes.
                KSerializer kSerializer = (KSerializer) this.first;
                KSerializer kSerializer2 = (KSerializer) this.second;
                ClassSerialDescriptorBuilder buildClassSerialDescriptor = (ClassSerialDescriptorBuilder) arg;
                ClassSerialDescriptorBuilder.a(buildClassSerialDescriptor, "key", kSerializer.getDescriptor());
                ClassSerialDescriptorBuilder.a(buildClassSerialDescriptor, "value", kSerializer2.getDescriptor());
                return Unit.INSTANCE;
            default:
                // The IOException is ignored; the editor call runs while holding the cache's
                // monitor, so it cannot interleave with other code that synchronizes on the same
                // cache instance.
                DiskLruCache diskLruCache = (DiskLruCache) this.first;
                DiskLruCache.Editor editor = (DiskLruCache.Editor) this.second;
                IOException exception = (IOException) arg;
                synchronized (diskLruCache) {
                    editor.c();
                }
                return Unit.INSTANCE;
        }
    }
}
