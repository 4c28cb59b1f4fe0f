/*
 * ServiceProvider for PrivacyTrackerImpl; createInstance returns a newly built instance every
 * time, and getServiceClass reports the same class.
 */
package scanner.registry;

import com.oplus.scanner.other.di.impl.PrivacyTrackerImpl;

import java.util.ArrayList;

import serviceregistry.ServiceProvider;

public final class PrivacyTrackerProvider extends ServiceProvider {

  /**
   * Appends unconditionally, so calling it twice adds this provider twice.
   */
  public void registerSelf(ArrayList serviceList) {
    serviceList.add(this);
  }

  @Override public final PrivacyTrackerImpl createInstance() {
    return new PrivacyTrackerImpl();
  }

  @Override public int getPriority() {
    return 0;
  }

  @Override public final Class getServiceClass() {
    return PrivacyTrackerImpl.class;
  }
}
