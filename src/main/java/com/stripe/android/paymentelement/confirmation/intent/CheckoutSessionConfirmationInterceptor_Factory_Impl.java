/*
 * Adapts CheckoutSessionConfirmationInterceptor_Factory to the
 * CheckoutSessionConfirmationInterceptor.Factory interface. Callers pass the per-request session
 * id and attribution metadata to create, which forwards them to the delegate's get, and the
 * delegate adds the injected dependencies. Both static methods wrap a single new adapter in
 * InstanceFactory, so the graph hands out that one adapter object.
 */
package com.stripe.android.paymentelement.confirmation.intent;

import com.stripe.android.model.ClientAttributionMetadata;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

@DaggerGenerated
public final class CheckoutSessionConfirmationInterceptor_Factory_Impl implements CheckoutSessionConfirmationInterceptor.Factory {
    private final CheckoutSessionConfirmationInterceptor_Factory delegateFactory;

    public CheckoutSessionConfirmationInterceptor_Factory_Impl(CheckoutSessionConfirmationInterceptor_Factory delegateFactory) {
        this.delegateFactory = delegateFactory;
    }

    /**
     * Returns the adapter as a dagger.internal Provider; the create method below does the same but
     * is typed as javax.inject.Provider, for callers that expect that interface.
     */
    public static Provider<CheckoutSessionConfirmationInterceptor.Factory> createFactoryProvider(CheckoutSessionConfirmationInterceptor_Factory delegateFactory) {
        return InstanceFactory.create(new CheckoutSessionConfirmationInterceptor_Factory_Impl(delegateFactory));
    }

    public static javax.inject.Provider<CheckoutSessionConfirmationInterceptor.Factory> create(CheckoutSessionConfirmationInterceptor_Factory delegateFactory) {
        return InstanceFactory.create(new CheckoutSessionConfirmationInterceptor_Factory_Impl(delegateFactory));
    }

    /**
     * Adds nothing of its own: argument order and results come straight from the delegate, so each
     * call yields a new interceptor.
     */
    @Override // com.stripe.android.paymentelement.confirmation.intent.CheckoutSessionConfirmationInterceptor.Factory
    public CheckoutSessionConfirmationInterceptor create(String checkoutSessionId, ClientAttributionMetadata clientAttributionMetadata) {
        return this.delegateFactory.get(checkoutSessionId, clientAttributionMetadata);
    }
}
