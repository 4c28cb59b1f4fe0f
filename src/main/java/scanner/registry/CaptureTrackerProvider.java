/*
 * ServiceProvider entry for CaptureTrackerImpl; createInstance makes a fresh instance per call and
 * getServiceClass reports that same concrete class.
 */
package scanner.registry;

import com.oplus.scanner.other.di.impl.CaptureTrackerImpl;

import java.util.ArrayList;

import serviceregistry.ServiceProvider;

public final class CaptureTrackerProvider extends ServiceProvider {

  @Override public final CaptureTrackerImpl createInstance() {
    return new CaptureTrackerImpl();
  }

  @Override public int getPriority() {
    return 0;
  }

  @Override public final Class getServiceClass() {
    return CaptureTrackerImpl.class;
  }

  /**
   * No duplicate check: calling twice lists this provider twice.
   */
  public void registerSelf(ArrayList serviceList) {
    serviceList.add(this);
  }
}
