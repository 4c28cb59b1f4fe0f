/*
 * A stateless ServiceProvider for QrScanTrackerImpl that builds a new tracker per createInstance
 * call.
 */
package scanner.registry;

import com.oplus.scanner.other.di.impl.QrScanTrackerImpl;

import java.util.ArrayList;

import serviceregistry.ServiceProvider;

public final class QrScanTrackerProvider extends ServiceProvider {

  public void registerSelf(ArrayList serviceList) {
    serviceList.add(this);
  }

  @Override public final QrScanTrackerImpl createInstance() {
    return new QrScanTrackerImpl();
  }

  /**
   * Fixed at 0, not Integer.MAX_VALUE.
   */
  @Override public int getPriority() {
    return 0;
  }

  @Override public final Class getServiceClass() {
    return QrScanTrackerImpl.class;
  }
}
