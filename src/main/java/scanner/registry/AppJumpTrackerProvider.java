/*
 * A ServiceProvider for AppJumpTracker: registerSelf adds this provider to the given list and
 * createInstance builds a new tracker each call.
 */
package scanner.registry;

import java.util.ArrayList;

import serviceregistry.ServiceProvider;
import scanner.tracking.AppJumpTracker;

public final class AppJumpTrackerProvider extends ServiceProvider {

  public void registerSelf(ArrayList serviceList) {
    serviceList.add(this);
  }

  @Override public final AppJumpTracker createInstance() {
    return new AppJumpTracker();
  }

  /**
   * Integer.MAX_VALUE, the largest possible int.
   */
  @Override public int getPriority() {
    return Integer.MAX_VALUE;
  }

  @Override public final Class getServiceClass() {
    return AppJumpTracker.class;
  }
}
