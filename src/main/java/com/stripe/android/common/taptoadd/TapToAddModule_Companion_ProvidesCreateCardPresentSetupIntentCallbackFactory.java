/*
 * Supplies a CreateCardPresentSetupIntentCallback to a Dagger graph. It reads a String identifier
 * from one provider and hands it to TapToAddModule.Companion. get asks for a fresh identifier on
 * every call and forwards it to the static providesCreateCardPresentSetupIntentCallback, so no
 * callback is cached here. The two create overloads differ only in how the provider is wrapped.
 */
package com.stripe.android.common.taptoadd;

import com.stripe.android.paymentelement.CreateCardPresentSetupIntentCallback;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class TapToAddModule_Companion_ProvidesCreateCardPresentSetupIntentCallbackFactory implements Factory<CreateCardPresentSetupIntentCallback> {
  /**
   * The identifier source is read again on each get call and only the provider is stored, never a
   * resolved value.
   */
  private final Provider<String> paymentElementCallbackIdentifierProvider;

  public TapToAddModule_Companion_ProvidesCreateCardPresentSetupIntentCallbackFactory(
      Provider<String> paymentElementCallbackIdentifierProvider) {
    this.paymentElementCallbackIdentifierProvider = paymentElementCallbackIdentifierProvider;
  }

  @Override
  public CreateCardPresentSetupIntentCallback get() {
    return providesCreateCardPresentSetupIntentCallback(paymentElementCallbackIdentifierProvider.get());
  }

  /**
   * Accepts a javax.inject.Provider and adapts it with Providers.asDaggerProvider so it fits the
   * field type.
   */
  public static TapToAddModule_Companion_ProvidesCreateCardPresentSetupIntentCallbackFactory create(
      javax.inject.Provider<String> paymentElementCallbackIdentifierProvider) {
    return new TapToAddModule_Companion_ProvidesCreateCardPresentSetupIntentCallbackFactory(Providers.asDaggerProvider(paymentElementCallbackIdentifierProvider));
  }

  /**
   * Takes a dagger.internal.Provider, which is stored as given with no wrapping.
   */
  public static TapToAddModule_Companion_ProvidesCreateCardPresentSetupIntentCallbackFactory create(
      Provider<String> paymentElementCallbackIdentifierProvider) {
    return new TapToAddModule_Companion_ProvidesCreateCardPresentSetupIntentCallbackFactory(paymentElementCallbackIdentifierProvider);
  }

  /**
   * The static form of the binding can be used without a factory instance. The identifier goes
   * straight to the module method, so a null identifier reaches it unchanged.
   */
  public static CreateCardPresentSetupIntentCallback providesCreateCardPresentSetupIntentCallback(
      String paymentElementCallbackIdentifier) {
    // Unlike the other tap-to-add factories, this returns the module's result without a
    // Preconditions.checkNotNullFromProvides call.
    return TapToAddModule.Companion.providesCreateCardPresentSetupIntentCallback(paymentElementCallbackIdentifier);
  }
}
