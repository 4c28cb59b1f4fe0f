/*
 * ServiceProvider entry for PanelTrackerImpl: registerSelf lists this provider and createInstance
 * returns a new PanelTrackerImpl on each call.
 */
package scanner.registry;

import com.oplus.scanner.other.di.impl.PanelTrackerImpl;

import java.util.ArrayList;

import serviceregistry.ServiceProvider;

public final class PanelTrackerProvider extends ServiceProvider {

  public void registerSelf(ArrayList serviceList) {
    serviceList.add(this);
  }

  @Override public final PanelTrackerImpl createInstance() {
    return new PanelTrackerImpl();
  }

  /**
   * Priority 0, unlike PaymentTrackerProvider's Integer.MAX_VALUE.
   */
  @Override public int getPriority() {
    return 0;
  }

  @Override public final Class getServiceClass() {
    return PanelTrackerImpl.class;
  }
}
