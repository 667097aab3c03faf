/*
 * Builds a TapToAddConnectionManager for a Dagger graph from an SDK availability check, a terminal
 * wrapper, an error reporter, an Android Context and a Kotlin CoroutineContext. get resolves the
 * five providers in declaration order and hands the values to the static
 * providesTapToAddConnectionManager. That method delegates to TapToAddModule.Companion and rejects
 * a null result. Nothing is cached here, so each get call asks every provider again. The manager
 * produced here is one of the inputs of the collection-handler factory in the same package.
 */
package com.stripe.android.common.taptoadd;

import android.content.Context;

import com.stripe.android.payments.core.analytics.ErrorReporter;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.Providers;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import kotlin.coroutines.CoroutineContext;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class TapToAddModule_Companion_ProvidesTapToAddConnectionManagerFactory implements Factory<TapToAddConnectionManager> {
  private final Provider<IsStripeTerminalSdkAvailable> isStripeTerminalSdkAvailableProvider;

  private final Provider<TerminalWrapper> terminalWrapperProvider;

  private final Provider<ErrorReporter> errorReporterProvider;

  private final Provider<Context> applicationContextProvider;

  /**
   * The coroutine context for the manager's work is passed to the module unchanged.
   */
  private final Provider<CoroutineContext> workContextProvider;

  public TapToAddModule_Companion_ProvidesTapToAddConnectionManagerFactory(
      Provider<IsStripeTerminalSdkAvailable> isStripeTerminalSdkAvailableProvider,
      Provider<TerminalWrapper> terminalWrapperProvider,
      Provider<ErrorReporter> errorReporterProvider,
      Provider<Context> applicationContextProvider, Provider<CoroutineContext> workContextProvider) {
    this.isStripeTerminalSdkAvailableProvider = isStripeTerminalSdkAvailableProvider;
    this.terminalWrapperProvider = terminalWrapperProvider;
    this.errorReporterProvider = errorReporterProvider;
    this.applicationContextProvider = applicationContextProvider;
    this.workContextProvider = workContextProvider;
  }

  /**
   * The providers are queried left to right. An exception from any of them stops the remaining
   * calls and no manager is built.
   */
  @Override
  public TapToAddConnectionManager get() {
    return providesTapToAddConnectionManager(isStripeTerminalSdkAvailableProvider.get(), terminalWrapperProvider.get(), errorReporterProvider.get(), applicationContextProvider.get(), workContextProvider.get());
  }

  public static TapToAddModule_Companion_ProvidesTapToAddConnectionManagerFactory create(
      javax.inject.Provider<IsStripeTerminalSdkAvailable> isStripeTerminalSdkAvailableProvider,
      javax.inject.Provider<TerminalWrapper> terminalWrapperProvider,
      javax.inject.Provider<ErrorReporter> errorReporterProvider,
      javax.inject.Provider<Context> applicationContextProvider,
      javax.inject.Provider<CoroutineContext> workContextProvider) {
    // Overload for javax.inject providers. Each one is passed through Providers.asDaggerProvider to match the
    // dagger.internal.Provider fields, in constructor order.
    return new TapToAddModule_Companion_ProvidesTapToAddConnectionManagerFactory(Providers.asDaggerProvider(isStripeTerminalSdkAvailableProvider), Providers.asDaggerProvider(terminalWrapperProvider), Providers.asDaggerProvider(errorReporterProvider), Providers.asDaggerProvider(applicationContextProvider), Providers.asDaggerProvider(workContextProvider));
  }

  /**
   * Overload for dagger.internal.Provider values, which are stored as given without wrapping.
   */
  public static TapToAddModule_Companion_ProvidesTapToAddConnectionManagerFactory create(
      Provider<IsStripeTerminalSdkAvailable> isStripeTerminalSdkAvailableProvider,
      Provider<TerminalWrapper> terminalWrapperProvider, Provider<ErrorReporter> errorReporterProvider,
      Provider<Context> applicationContextProvider, Provider<CoroutineContext> workContextProvider) {
    return new TapToAddModule_Companion_ProvidesTapToAddConnectionManagerFactory(isStripeTerminalSdkAvailableProvider, terminalWrapperProvider, errorReporterProvider, applicationContextProvider, workContextProvider);
  }

  /**
   * The static binding method can be used with already-resolved values. The same five values go to
   * TapToAddModule.Companion in the same order.
   */
  public static TapToAddConnectionManager providesTapToAddConnectionManager(
      IsStripeTerminalSdkAvailable isStripeTerminalSdkAvailable,
      TerminalWrapper terminalWrapper, ErrorReporter errorReporter, Context applicationContext,
      CoroutineContext workContext) {
    TapToAddConnectionManager manager = TapToAddModule.Companion.providesTapToAddConnectionManager(isStripeTerminalSdkAvailable, terminalWrapper, errorReporter, applicationContext, workContext);
    // A null manager from the module throws here through Dagger's provides check instead of being
    // injected.
    Preconditions.checkNotNullFromProvides(manager);
    return manager;
  }
}
