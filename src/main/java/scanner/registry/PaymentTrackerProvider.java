/*
 * A ServiceProvider for PaymentTracker, with getServiceClass and createInstance both using that
 * concrete class and no cached instance.
 */
package scanner.registry;

import java.util.ArrayList;

import serviceregistry.ServiceProvider;
import scanner.tracking.PaymentTracker;

public final class PaymentTrackerProvider extends ServiceProvider {

  public void registerSelf(ArrayList serviceList) {
    serviceList.add(this);
  }

  @Override public final PaymentTracker createInstance() {
    return new PaymentTracker();
  }

  /**
   * Integer.MAX_VALUE, the largest int value.
   */
  @Override public int getPriority() {
    return Integer.MAX_VALUE;
  }

  @Override public final Class getServiceClass() {
    return PaymentTracker.class;
  }
}
