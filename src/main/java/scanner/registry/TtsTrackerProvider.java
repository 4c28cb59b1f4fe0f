/*
 * A ServiceProvider for TtsTrackerImpl, creating a separate new tracker each time createInstance
 * runs.
 */
package scanner.registry;

import com.oplus.scanner.other.di.impl.TtsTrackerImpl;

import java.util.ArrayList;

import serviceregistry.ServiceProvider;

public final class TtsTrackerProvider extends ServiceProvider {

  /**
   * Appends this provider without checking for an existing entry.
   */
  public void registerSelf(ArrayList serviceList) {
    serviceList.add(this);
  }

  @Override public final TtsTrackerImpl createInstance() {
    return new TtsTrackerImpl();
  }

  @Override public int getPriority() {
    return 0;
  }

  @Override public final Class getServiceClass() {
    return TtsTrackerImpl.class;
  }
}
