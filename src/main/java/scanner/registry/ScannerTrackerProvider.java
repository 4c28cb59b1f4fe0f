/*
 * Exposes ScannerTrackerImpl as a ServiceProvider under its concrete class, creating a new
 * instance each time createInstance runs.
 */
package scanner.registry;

import com.oplus.scanner.other.di.impl.ScannerTrackerImpl;

import java.util.ArrayList;

import serviceregistry.ServiceProvider;

public final class ScannerTrackerProvider extends ServiceProvider {

  public void registerSelf(ArrayList serviceList) {
    serviceList.add(this);
  }

  @Override public final ScannerTrackerImpl createInstance() {
    return new ScannerTrackerImpl();
  }

  /**
   * Priority 0, lower than ScannerUsageTrackerProvider's Integer.MAX_VALUE.
   */
  @Override public int getPriority() {
    return 0;
  }

  @Override public final Class getServiceClass() {
    return ScannerTrackerImpl.class;
  }
}
