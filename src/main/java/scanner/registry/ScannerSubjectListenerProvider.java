/*
 * ServiceProvider for ScannerSubjectListener: registerSelf adds this object to the given list and
 * createInstance returns a fresh listener on every call.
 */
package scanner.registry;

import java.util.ArrayList;

import serviceregistry.ServiceProvider;
import scanner.tracking.ScannerSubjectListener;

public final class ScannerSubjectListenerProvider extends ServiceProvider {

  public void registerSelf(ArrayList serviceList) {
    serviceList.add(this);
  }

  @Override public final ScannerSubjectListener createInstance() {
    return new ScannerSubjectListener();
  }

  /**
   * Integer.MAX_VALUE, the highest value an int allows.
   */
  @Override public int getPriority() {
    return Integer.MAX_VALUE;
  }

  @Override public final Class getServiceClass() {
    return ScannerSubjectListener.class;
  }
}
