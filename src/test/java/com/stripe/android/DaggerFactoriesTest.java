/*
 * Checks Dagger factories from the Stripe Android SDK, fed with fixed providers. Each get() builds
 * a new object from whatever its providers return at that moment. The assisted
 * CheckoutSessionConfirmationInterceptor factory combines injected providers with the arguments
 * passed to create. A second test checks that the form registrar records every activity with the
 * confirmation handler but bootstraps payment metadata only once.
 */
package com.stripe.android;

import android.content.Context;

import androidx.activity.ComponentActivity;

import com.stripe.android.common.taptoadd.CreateCardPresentSetupIntentCallbackRetriever;
import com.stripe.android.common.taptoadd.IsStripeTerminalSdkAvailable;
import com.stripe.android.common.taptoadd.TapToAddCollectionHandler;
import com.stripe.android.common.taptoadd.TapToAddConnectionManager;
import com.stripe.android.common.taptoadd.TapToAddModule_Companion_ProvidesCreateCardPresentSetupIntentCallbackFactory;
import com.stripe.android.common.taptoadd.TapToAddModule_Companion_ProvidesTapToAddCollectionHandlerFactory;
import com.stripe.android.common.taptoadd.TapToAddModule_Companion_ProvidesTapToAddConnectionManagerFactory;
import com.stripe.android.common.taptoadd.TerminalWrapper;
import com.stripe.android.core.Logger;
import com.stripe.android.core.networking.ApiRequest;
import com.stripe.android.googlepaylauncher.injection.DefaultGooglePayRepositoryFactory;
import com.stripe.android.googlepaylauncher.injection.DefaultGooglePayRepositoryFactory_Factory;
import com.stripe.android.lpmfoundations.paymentmethod.PaymentMethodMetadata;
import com.stripe.android.model.ClientAttributionMetadata;
import com.stripe.android.networking.StripeRepository;
import com.stripe.android.paymentelement.confirmation.ConfirmationHandler;
import com.stripe.android.paymentelement.confirmation.intent.CheckoutSessionConfirmationInterceptor;
import com.stripe.android.paymentelement.confirmation.intent.CheckoutSessionConfirmationInterceptor_Factory;
import com.stripe.android.paymentelement.confirmation.intent.CheckoutSessionConfirmationInterceptor_Factory_Impl;
import com.stripe.android.paymentelement.embedded.form.DefaultFormActivityConfirmationHandlerRegistrar_Factory;
import com.stripe.android.paymentelement.embedded.form.FormActivityConfirmationHandlerRegistrar;
import com.stripe.android.payments.core.analytics.ErrorReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import javax.inject.Provider;

import kotlin.coroutines.EmptyCoroutineContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class DaggerFactoriesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ErrorReporter errorReporter = new ErrorReporter();

    /**
     * Wraps a fixed value in a Provider whose get returns that same instance, so assertSame can
     * trace a value from its provider into the built object.
     */
    private static <T> Provider<T> of(T value) {
        return () -> value;
    }

    @Test
    public void eachGetBuildsANewObjectFromItsProviders() {
        IsStripeTerminalSdkAvailable available = new IsStripeTerminalSdkAvailable();
        TerminalWrapper terminal = new TerminalWrapper();
        TapToAddModule_Companion_ProvidesTapToAddConnectionManagerFactory managers =
                TapToAddModule_Companion_ProvidesTapToAddConnectionManagerFactory.create(of(available), of(terminal),
                        of(errorReporter), of(context), of(EmptyCoroutineContext.INSTANCE));
        TapToAddConnectionManager manager = managers.get();
        assertSame(terminal, manager.getTerminalWrapper());
        assertSame(context, manager.getApplicationContext());
        // A second get yields a different manager, so the factory is unscoped and builds afresh on
        // each call.
        assertNotSame(manager, managers.get());

        CreateCardPresentSetupIntentCallbackRetriever retriever = new CreateCardPresentSetupIntentCallbackRetriever();
        TapToAddCollectionHandler handler = TapToAddModule_Companion_ProvidesTapToAddCollectionHandlerFactory
                .create(of(available), managers, of(terminal), of(errorReporter), of(retriever)).get();
        assertSame(available, handler.isStripeTerminalSdkAvailable());
        assertSame(retriever, handler.getCreateCardPresentSetupIntentCallbackRetriever());

        String[] ids = {"first", "second"};
        // One-element arrays let the lambda advance shared state, because it can only capture
        // effectively final locals.
        int[] reads = {0};
        TapToAddModule_Companion_ProvidesCreateCardPresentSetupIntentCallbackFactory callbacks =
                TapToAddModule_Companion_ProvidesCreateCardPresentSetupIntentCallbackFactory.create(
                        (Provider<String>) () -> ids[reads[0]++]);
        // The provider returns first and then second, advancing reads[0] on each call. Seeing both
        // ids in order shows the factory queries the provider on every get rather than once at
        // create.
        assertEquals("first", callbacks.get().getPaymentElementCallbackIdentifier());
        assertEquals("second", callbacks.get().getPaymentElementCallbackIdentifier());

        Logger logger = new Logger();
        DefaultGooglePayRepositoryFactory googlePay =
                DefaultGooglePayRepositoryFactory_Factory.create(of(context), of(logger), of(errorReporter)).get();
        assertSame(logger, googlePay.getLogger());

        StripeRepository repository = new StripeRepository();
        ClientAttributionMetadata attribution = new ClientAttributionMetadata();
        // There are two levels here. The inner _Factory holds the injected context, repository and
        // request-option providers. The _Factory_Impl wraps it, and its get returns an assisted
        // factory whose create supplies the session id and attribution metadata at call time.
        CheckoutSessionConfirmationInterceptor.Factory interceptors = CheckoutSessionConfirmationInterceptor_Factory_Impl
                .create(CheckoutSessionConfirmationInterceptor_Factory.create(of(context), of(repository),
                        of(new ApiRequest.Options()))).get();
        CheckoutSessionConfirmationInterceptor interceptor = interceptors.create("cs_test_1", attribution);
        assertEquals("cs_test_1", interceptor.getCheckoutSessionId());
        assertSame(attribution, interceptor.getClientAttributionMetadata());
        assertSame(repository, interceptor.getStripeRepository());
    }

    @Test
    public void formRegistrarRegistersOnEveryCallButBootstrapsOnce() {
        ConfirmationHandler confirmationHandler = new ConfirmationHandler();
        FormActivityConfirmationHandlerRegistrar registrar =
                DefaultFormActivityConfirmationHandlerRegistrar_Factory.create(of(confirmationHandler)).get();
        ComponentActivity first = Robolectric.buildActivity(ComponentActivity.class).get();
        ComponentActivity second = Robolectric.buildActivity(ComponentActivity.class).get();
        PaymentMethodMetadata metadata = new PaymentMethodMetadata();

        // The first call brings metadata. The second brings a different metadata object and a
        // second activity, which must be registered but not bootstrapped.
        registrar.registerAndBootstrap(first, first, metadata);
        registrar.registerAndBootstrap(second, second, new PaymentMethodMetadata());

        assertEquals(2, confirmationHandler.getRegistrations().size());
        // Each registration is a pair whose first element is the activity handed to
        // registerAndBootstrap.
        assertSame(second, confirmationHandler.getRegistrations().get(1).getFirst());
        assertEquals(List.of(metadata), confirmationHandler.getBootstraps());
    }
}
