/*
 * ServiceProvider for QrDecodeServiceImpl, keyed by that concrete class, returning a new instance
 * from every createInstance call.
 */
package scanner.registry;

import java.util.ArrayList;

import app.qrscan.QrDecodeServiceImpl;
import serviceregistry.ServiceProvider;

public final class QrDecodeServiceProvider extends ServiceProvider {

  /**
   * No duplicate check: repeated calls list this provider again.
   */
  public void registerSelf(ArrayList serviceList) {
    serviceList.add(this);
  }

  @Override public final QrDecodeServiceImpl createInstance() {
    return new QrDecodeServiceImpl();
  }

  @Override public int getPriority() {
    return 0;
  }

  @Override public final Class getServiceClass() {
    return QrDecodeServiceImpl.class;
  }
}
