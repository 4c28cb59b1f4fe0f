/*
 * Supplies TranslationTracker as a ServiceProvider; each createInstance call returns a separate
 * new tracker and no instance is kept.
 */
package scanner.registry;

import java.util.ArrayList;

import serviceregistry.ServiceProvider;
import scanner.tracking.TranslationTracker;

public final class TranslationTrackerProvider extends ServiceProvider {

  @Override
  public final TranslationTracker createInstance() {
    return new TranslationTracker();
  }

  @Override public Class getServiceClass() {
    return TranslationTracker.class;
  }

  public void registerSelf(ArrayList serviceList) {
    serviceList.add(this);
  }

  /**
   * Integer.MAX_VALUE, against 0 for TranslateAnalyticsProvider.
   */
  @Override public int getPriority() {
    return Integer.MAX_VALUE;
  }
}
