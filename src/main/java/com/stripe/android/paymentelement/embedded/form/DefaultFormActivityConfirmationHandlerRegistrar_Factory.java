/*
 * Supplies DefaultFormActivityConfirmationHandlerRegistrar instances to the dependency graph, each
 * built around a ConfirmationHandler taken from an injected provider. The create overloads only
 * store the provider, adapting a javax.inject one first. get resolves the handler and passes it to
 * newInstance, so the registrar is built only when get is called. The handler it receives is
 * whatever the provider returns at that moment.
 */
package com.stripe.android.paymentelement.embedded.form;

import com.stripe.android.paymentelement.confirmation.ConfirmationHandler;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class DefaultFormActivityConfirmationHandlerRegistrar_Factory implements Factory<DefaultFormActivityConfirmationHandlerRegistrar> {
    /**
     * Not resolved until get runs, so building the factory does not yet build a
     * ConfirmationHandler.
     */
    private final Provider<ConfirmationHandler> confirmationHandlerProvider;

    public DefaultFormActivityConfirmationHandlerRegistrar_Factory(Provider<ConfirmationHandler> confirmationHandlerProvider) {
        this.confirmationHandlerProvider = confirmationHandlerProvider;
    }

    /**
     * Adapts a javax.inject provider with Providers.asDaggerProvider, so both create overloads
     * store the same provider type.
     */
    public static DefaultFormActivityConfirmationHandlerRegistrar_Factory create(javax.inject.Provider<ConfirmationHandler> confirmationHandlerProvider) {
        return new DefaultFormActivityConfirmationHandlerRegistrar_Factory(Providers.asDaggerProvider(confirmationHandlerProvider));
    }

    public static DefaultFormActivityConfirmationHandlerRegistrar_Factory create(Provider<ConfirmationHandler> confirmationHandlerProvider) {
        return new DefaultFormActivityConfirmationHandlerRegistrar_Factory(confirmationHandlerProvider);
    }

    /**
     * Wraps an existing handler without using the provider; useful when the handler has already
     * been resolved.
     */
    public static DefaultFormActivityConfirmationHandlerRegistrar newInstance(ConfirmationHandler confirmationHandler) {
        return new DefaultFormActivityConfirmationHandlerRegistrar(confirmationHandler);
    }

    /**
     * Asks the provider for a handler on each call and wraps it in a new registrar, so repeated
     * calls give separate registrars.
     */
    @Override // javax.inject.Provider
    public DefaultFormActivityConfirmationHandlerRegistrar get() {
        return newInstance(this.confirmationHandlerProvider.get());
    }
}
