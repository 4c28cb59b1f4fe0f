/*
 * ServiceProvider for DetectServiceImpl: registerSelf lists this object and createInstance builds
 * a fresh DetectServiceImpl each time.
 */
package scanner.registry;

import detectservice.DetectServiceImpl;

import java.util.ArrayList;

import serviceregistry.ServiceProvider;

public final class DetectServiceProvider extends ServiceProvider {

  public void registerSelf(ArrayList serviceList) {
    serviceList.add(this);
  }

  @Override public final DetectServiceImpl createInstance() {
    return new DetectServiceImpl();
  }

  /**
   * Priority 0, below EventReportTrackerProvider's Integer.MAX_VALUE.
   */
  @Override public int getPriority() {
    return 0;
  }

  @Override public final Class getServiceClass() {
    return DetectServiceImpl.class;
  }
}
