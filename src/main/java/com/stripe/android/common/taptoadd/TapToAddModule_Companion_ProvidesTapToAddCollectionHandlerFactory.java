/*
 * Builds a TapToAddCollectionHandler for a Dagger graph from five dependencies: a Terminal SDK
 * availability check, a connection manager, a terminal wrapper, an error reporter and a
 * setup-intent callback retriever. The constructor stores one provider per dependency. get
 * resolves them and passes the values to the static providesTapToAddCollectionHandler, which
 * delegates to TapToAddModule.Companion and rejects a null result. Nothing is cached, so each get
 * call asks every provider again and returns whatever the module builds. The connection manager it
 * consumes is the type produced by the connection-manager factory in this package.
 */
package com.stripe.android.common.taptoadd;

import com.stripe.android.payments.core.analytics.ErrorReporter;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.Providers;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class TapToAddModule_Companion_ProvidesTapToAddCollectionHandlerFactory implements Factory<TapToAddCollectionHandler> {
  private final Provider<IsStripeTerminalSdkAvailable> isStripeTerminalSdkAvailableProvider;

  private final Provider<TapToAddConnectionManager> connectionManagerProvider;

  private final Provider<TerminalWrapper> terminalWrapperProvider;

  private final Provider<ErrorReporter> errorReporterProvider;

  /**
   * Supplies a retriever object rather than the callback itself, and the module builds the handler
   * from that retriever.
   */
  private final Provider<CreateCardPresentSetupIntentCallbackRetriever> createCardPresentSetupIntentCallbackRetrieverProvider;

  public TapToAddModule_Companion_ProvidesTapToAddCollectionHandlerFactory(
      Provider<IsStripeTerminalSdkAvailable> isStripeTerminalSdkAvailableProvider,
      Provider<TapToAddConnectionManager> connectionManagerProvider,
      Provider<TerminalWrapper> terminalWrapperProvider, Provider<ErrorReporter> errorReporterProvider,
      Provider<CreateCardPresentSetupIntentCallbackRetriever> createCardPresentSetupIntentCallbackRetrieverProvider) {
    this.isStripeTerminalSdkAvailableProvider = isStripeTerminalSdkAvailableProvider;
    this.connectionManagerProvider = connectionManagerProvider;
    this.terminalWrapperProvider = terminalWrapperProvider;
    this.errorReporterProvider = errorReporterProvider;
    this.createCardPresentSetupIntentCallbackRetrieverProvider = createCardPresentSetupIntentCallbackRetrieverProvider;
  }

  /**
   * The providers are evaluated left to right as Java argument order requires. If one throws, the
   * later ones are not called and no handler is built.
   */
  @Override
  public TapToAddCollectionHandler get() {
    return providesTapToAddCollectionHandler(isStripeTerminalSdkAvailableProvider.get(), connectionManagerProvider.get(), terminalWrapperProvider.get(), errorReporterProvider.get(), createCardPresentSetupIntentCallbackRetrieverProvider.get());
  }

  public static TapToAddModule_Companion_ProvidesTapToAddCollectionHandlerFactory create(
      javax.inject.Provider<IsStripeTerminalSdkAvailable> isStripeTerminalSdkAvailableProvider,
      javax.inject.Provider<TapToAddConnectionManager> connectionManagerProvider,
      javax.inject.Provider<TerminalWrapper> terminalWrapperProvider,
      javax.inject.Provider<ErrorReporter> errorReporterProvider,
      javax.inject.Provider<CreateCardPresentSetupIntentCallbackRetriever> createCardPresentSetupIntentCallbackRetrieverProvider) {
    // Overload for javax.inject providers. Each one is passed through Providers.asDaggerProvider so it fits the
    // dagger.internal.Provider fields. The arguments must stay in constructor order.
    return new TapToAddModule_Companion_ProvidesTapToAddCollectionHandlerFactory(Providers.asDaggerProvider(isStripeTerminalSdkAvailableProvider), Providers.asDaggerProvider(connectionManagerProvider), Providers.asDaggerProvider(terminalWrapperProvider), Providers.asDaggerProvider(errorReporterProvider), Providers.asDaggerProvider(createCardPresentSetupIntentCallbackRetrieverProvider));
  }

  /**
   * Takes dagger.internal.Provider values directly, so they are stored without
   * Providers.asDaggerProvider.
   */
  public static TapToAddModule_Companion_ProvidesTapToAddCollectionHandlerFactory create(
      Provider<IsStripeTerminalSdkAvailable> isStripeTerminalSdkAvailableProvider,
      Provider<TapToAddConnectionManager> connectionManagerProvider,
      Provider<TerminalWrapper> terminalWrapperProvider, Provider<ErrorReporter> errorReporterProvider,
      Provider<CreateCardPresentSetupIntentCallbackRetriever> createCardPresentSetupIntentCallbackRetrieverProvider) {
    return new TapToAddModule_Companion_ProvidesTapToAddCollectionHandlerFactory(isStripeTerminalSdkAvailableProvider, connectionManagerProvider, terminalWrapperProvider, errorReporterProvider, createCardPresentSetupIntentCallbackRetrieverProvider);
  }

  /**
   * The static form of the binding serves callers that already hold resolved dependencies. It
   * passes them to the module in the same order it receives them.
   */
  public static TapToAddCollectionHandler providesTapToAddCollectionHandler(
      IsStripeTerminalSdkAvailable isStripeTerminalSdkAvailable,
      TapToAddConnectionManager connectionManager, TerminalWrapper terminalWrapper,
      ErrorReporter errorReporter,
      CreateCardPresentSetupIntentCallbackRetriever createCardPresentSetupIntentCallbackRetriever) {
    TapToAddCollectionHandler handler = TapToAddModule.Companion.providesTapToAddCollectionHandler(isStripeTerminalSdkAvailable, connectionManager, terminalWrapper, errorReporter, createCardPresentSetupIntentCallbackRetriever);
    // Throws if the module returned null, so a null handler is never handed to an injection site.
    Preconditions.checkNotNullFromProvides(handler);
    return handler;
  }
}
