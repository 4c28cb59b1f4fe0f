/*
 * Exposes StatisticsTracker as a ServiceProvider keyed by that class, with createInstance
 * constructing a new tracker each call.
 */
package scanner.registry;

import java.util.ArrayList;

import serviceregistry.ServiceProvider;
import tracking.StatisticsTracker;

public final class StatisticsTrackerProvider extends ServiceProvider {

  public void registerSelf(ArrayList serviceList) {
    serviceList.add(this);
  }

  @Override public final StatisticsTracker createInstance() {
    return new StatisticsTracker();
  }

  /**
   * Integer.MAX_VALUE, the largest int value.
   */
  @Override public int getPriority() {
    return Integer.MAX_VALUE;
  }

  @Override public final Class getServiceClass() {
    return StatisticsTracker.class;
  }
}
