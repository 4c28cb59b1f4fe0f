/*
 * ServiceProvider keyed by FeatureServiceImpl's own class, building a separate new service object
 * on every createInstance call.
 */
package scanner.registry;

import featureservice.FeatureServiceImpl;

import java.util.ArrayList;

import serviceregistry.ServiceProvider;

public final class FeatureServiceProvider extends ServiceProvider {

  public void registerSelf(ArrayList serviceList) {
    serviceList.add(this);
  }

  @Override public final FeatureServiceImpl createInstance() {
    return new FeatureServiceImpl();
  }

  /**
   * Priority 0, below EventReportTrackerProvider's Integer.MAX_VALUE.
   */
  @Override public int getPriority() {
    return 0;
  }

  @Override public final Class getServiceClass() {
    return FeatureServiceImpl.class;
  }
}
