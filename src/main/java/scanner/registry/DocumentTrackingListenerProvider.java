/*
 * ServiceProvider for DocumentTrackingListener; each createInstance call returns a separate new
 * listener, and getServiceClass names the same class.
 */
package scanner.registry;

import java.util.ArrayList;

import serviceregistry.ServiceProvider;
import scanner.tracking.DocumentTrackingListener;

public final class DocumentTrackingListenerProvider extends ServiceProvider {

  public void registerSelf(ArrayList serviceList) {
    serviceList.add(this);
  }

  @Override public final DocumentTrackingListener createInstance() {
    return new DocumentTrackingListener();
  }

  /**
   * Integer.MAX_VALUE, the same value PaymentTrackerProvider and ShoppingTrackerProvider return.
   */
  @Override public int getPriority() {
    return Integer.MAX_VALUE;
  }

  @Override public final Class getServiceClass() {
    return DocumentTrackingListener.class;
  }
}
