/*
 * Builds CheckoutSessionConfirmationInterceptor instances by combining two values the caller
 * supplies per request, a checkout session id and client attribution metadata, with three
 * dependencies taken from injected providers. The static create methods only wrap or store the
 * providers, and get reads all three providers on every call. This class does not implement
 * Factory, so the graph cannot inject the interceptor directly; it is reached through
 * CheckoutSessionConfirmationInterceptor_Factory_Impl.
 */
package com.stripe.android.paymentelement.confirmation.intent;

import android.content.Context;

import com.stripe.android.core.networking.ApiRequest;
import com.stripe.android.model.ClientAttributionMetadata;
import com.stripe.android.networking.StripeRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Provider;
import dagger.internal.Providers;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class CheckoutSessionConfirmationInterceptor_Factory {
    /**
     * Held unresolved, so the provider, not this class, decides whether each get call receives a
     * new or a shared value.
     */
    private final Provider<Context> contextProvider;
    private final Provider<StripeRepository> stripeRepositoryProvider;
    private final Provider<ApiRequest.Options> requestOptionsProvider;

    public CheckoutSessionConfirmationInterceptor_Factory(Provider<Context> contextProvider, Provider<StripeRepository> stripeRepositoryProvider, Provider<ApiRequest.Options> requestOptionsProvider) {
        this.contextProvider = contextProvider;
        this.stripeRepositoryProvider = stripeRepositoryProvider;
        this.requestOptionsProvider = requestOptionsProvider;
    }

    /**
     * Overload for javax.inject providers: Providers.asDaggerProvider adapts each one before it is
     * stored, so both create overloads end up holding the same kind of field.
     */
    public static CheckoutSessionConfirmationInterceptor_Factory create(javax.inject.Provider<Context> contextProvider, javax.inject.Provider<StripeRepository> stripeRepositoryProvider, javax.inject.Provider<ApiRequest.Options> requestOptionsProvider) {
        return new CheckoutSessionConfirmationInterceptor_Factory(Providers.asDaggerProvider(contextProvider), Providers.asDaggerProvider(stripeRepositoryProvider), Providers.asDaggerProvider(requestOptionsProvider));
    }

    public static CheckoutSessionConfirmationInterceptor_Factory create(Provider<Context> contextProvider, Provider<StripeRepository> stripeRepositoryProvider, Provider<ApiRequest.Options> requestOptionsProvider) {
        return new CheckoutSessionConfirmationInterceptor_Factory(contextProvider, stripeRepositoryProvider, requestOptionsProvider);
    }

    /**
     * Builds the interceptor directly from already-resolved values, without any providers; get
     * delegates here.
     */
    public static CheckoutSessionConfirmationInterceptor newInstance(String checkoutSessionId, ClientAttributionMetadata clientAttributionMetadata, Context context, StripeRepository stripeRepository, ApiRequest.Options options) {
        return new CheckoutSessionConfirmationInterceptor(checkoutSessionId, clientAttributionMetadata, context, stripeRepository, options);
    }

    /**
     * Every call builds a new interceptor, so two calls with the same session id still give two
     * separate instances.
     */
    public CheckoutSessionConfirmationInterceptor get(String checkoutSessionId, ClientAttributionMetadata clientAttributionMetadata) {
        return newInstance(checkoutSessionId, clientAttributionMetadata, this.contextProvider.get(), this.stripeRepositoryProvider.get(), this.requestOptionsProvider.get());
    }
}
