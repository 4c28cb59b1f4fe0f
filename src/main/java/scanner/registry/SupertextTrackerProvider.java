/*
 * ServiceProvider for SupertextTrackerImpl; it holds no state and returns a freshly built instance
 * from every createInstance call.
 */
package scanner.registry;

import com.oplus.scanner.other.di.impl.SupertextTrackerImpl;

import java.util.ArrayList;

import serviceregistry.ServiceProvider;

public final class SupertextTrackerProvider extends ServiceProvider {

  /**
   * Appends unconditionally, so duplicate calls mean duplicate entries.
   */
  public void registerSelf(ArrayList serviceList) {
    serviceList.add(this);
  }

  @Override public final SupertextTrackerImpl createInstance() {
    return new SupertextTrackerImpl();
  }

  @Override public int getPriority() {
    return 0;
  }

  @Override public final Class getServiceClass() {
    return SupertextTrackerImpl.class;
  }
}
