/*
 * Creates DefaultGooglePayRepositoryFactory instances for a Dagger graph by calling its
 * constructor with a Context, a Logger and an ErrorReporter. get reads the three providers in
 * order and passes the values to newInstance, which calls the constructor directly. There is no
 * null check on the result, because a Java constructor cannot return null. Each get call builds a
 * new object, and no instance is kept between calls.
 */
package com.stripe.android.googlepaylauncher.injection;

import android.content.Context;

import com.stripe.android.core.Logger;
import com.stripe.android.payments.core.analytics.ErrorReporter;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DefaultGooglePayRepositoryFactory_Factory implements Factory<DefaultGooglePayRepositoryFactory> {
  private final Provider<Context> appContextProvider;

  private final Provider<Logger> loggerProvider;

  private final Provider<ErrorReporter> errorReporterProvider;

  /**
   * Stores only the providers, so no dependency is resolved until get is called.
   */
  public DefaultGooglePayRepositoryFactory_Factory(Provider<Context> appContextProvider,
      Provider<Logger> loggerProvider, Provider<ErrorReporter> errorReporterProvider) {
    this.appContextProvider = appContextProvider;
    this.loggerProvider = loggerProvider;
    this.errorReporterProvider = errorReporterProvider;
  }

  @Override
  public DefaultGooglePayRepositoryFactory get() {
    return newInstance(appContextProvider.get(), loggerProvider.get(), errorReporterProvider.get());
  }

  public static DefaultGooglePayRepositoryFactory_Factory create(
      javax.inject.Provider<Context> appContextProvider,
      javax.inject.Provider<Logger> loggerProvider,
      javax.inject.Provider<ErrorReporter> errorReporterProvider) {
    // Overload for javax.inject providers. Each one is passed through Providers.asDaggerProvider to match the
    // dagger.internal.Provider fields.
    return new DefaultGooglePayRepositoryFactory_Factory(Providers.asDaggerProvider(appContextProvider), Providers.asDaggerProvider(loggerProvider), Providers.asDaggerProvider(errorReporterProvider));
  }

  /**
   * Overload for dagger.internal.Provider values, which are stored without wrapping.
   */
  public static DefaultGooglePayRepositoryFactory_Factory create(Provider<Context> appContextProvider,
      Provider<Logger> loggerProvider, Provider<ErrorReporter> errorReporterProvider) {
    return new DefaultGooglePayRepositoryFactory_Factory(appContextProvider, loggerProvider, errorReporterProvider);
  }

  /**
   * Plain constructor call that callers can use when they already hold the three values, with
   * arguments in constructor order.
   */
  public static DefaultGooglePayRepositoryFactory newInstance(Context appContext, Logger logger,
      ErrorReporter errorReporter) {
    return new DefaultGooglePayRepositoryFactory(appContext, logger, errorReporter);
  }
}
