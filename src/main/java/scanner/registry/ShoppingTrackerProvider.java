/*
 * A ServiceProvider for ShoppingTracker: registerSelf lists this provider, and createInstance
 * builds a new tracker each call.
 */
package scanner.registry;

import java.util.ArrayList;

import serviceregistry.ServiceProvider;
import scanner.tracking.ShoppingTracker;

public final class ShoppingTrackerProvider extends ServiceProvider {

  public void registerSelf(ArrayList serviceList) {
    serviceList.add(this);
  }

  @Override public final ShoppingTracker createInstance() {
    return new ShoppingTracker();
  }

  /**
   * Integer.MAX_VALUE, the largest value an int can hold.
   */
  @Override public int getPriority() {
    return Integer.MAX_VALUE;
  }

  @Override public final Class getServiceClass() {
    return ShoppingTracker.class;
  }
}
