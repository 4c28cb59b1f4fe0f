/*
 * Supplies TranslateAnalytics as a ServiceProvider; createInstance returns a new
 * TranslateAnalytics on every call and nothing is cached.
 */
package scanner.registry;

import com.oplus.scanner.other.di.impl.TranslateAnalytics;

import java.util.ArrayList;

import serviceregistry.ServiceProvider;

public final class TranslateAnalyticsProvider extends ServiceProvider {

  @Override
  public final TranslateAnalytics createInstance() {
    return new TranslateAnalytics();
  }

  @Override public Class getServiceClass() {
    return TranslateAnalytics.class;
  }

  public void registerSelf(ArrayList serviceList) {
    serviceList.add(this);
  }

  /**
   * Priority 0, below TranslationTrackerProvider's Integer.MAX_VALUE.
   */
  @Override public int getPriority() {
    return 0;
  }
}
