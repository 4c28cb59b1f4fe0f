/*
 * ServiceProvider that creates QrBridgeServiceImpl, building a separate new object on each
 * createInstance call.
 */
package scanner.registry;

import java.util.ArrayList;

import app.qrscan.QrBridgeServiceImpl;
import serviceregistry.ServiceProvider;

public final class QrBridgeServiceProvider extends ServiceProvider {

  public void registerSelf(ArrayList serviceList) {
    serviceList.add(this);
  }

  @Override public final QrBridgeServiceImpl createInstance() {
    return new QrBridgeServiceImpl();
  }

  /**
   * Priority 0, below providers that return Integer.MAX_VALUE.
   */
  @Override public int getPriority() {
    return 0;
  }

  @Override public final Class getServiceClass() {
    return QrBridgeServiceImpl.class;
  }
}
