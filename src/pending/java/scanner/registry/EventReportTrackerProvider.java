/*
 * A ServiceProvider for EventReportTracker; nothing is cached, so createInstance returns a new
 * tracker every call.
 */
package scanner.registry;

import java.util.ArrayList;

import serviceregistry.ServiceProvider;
import tracking.EventReportTracker;

public final class EventReportTrackerProvider extends ServiceProvider {

  public void registerSelf(ArrayList serviceList) {
    serviceList.add(this);
  }

  @Override public final EventReportTracker createInstance() {
    return new EventReportTracker();
  }

  /**
   * Integer.MAX_VALUE, same as StatisticsTrackerProvider.
   */
  @Override public int getPriority() {
    return Integer.MAX_VALUE;
  }

  @Override public final Class getServiceClass() {
    return EventReportTracker.class;
  }
}
