/*
 * ServiceProvider entry for ScannerUsageTracker; each createInstance call constructs a new
 * tracker, and getServiceClass names the same concrete class.
 */
package scanner.registry;

import java.util.ArrayList;

import serviceregistry.ServiceProvider;
import scanner.tracking.ScannerUsageTracker;

public final class ScannerUsageTrackerProvider extends ServiceProvider {

  public void registerSelf(ArrayList serviceList) {
    serviceList.add(this);
  }

  @Override public final ScannerUsageTracker createInstance() {
    return new ScannerUsageTracker();
  }

  /**
   * Integer.MAX_VALUE, compared with 0 for ScannerTrackerProvider.
   */
  @Override public int getPriority() {
    return Integer.MAX_VALUE;
  }

  @Override public final Class getServiceClass() {
    return ScannerUsageTracker.class;
  }
}
