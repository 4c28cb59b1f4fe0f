/*
 * ServiceProvider keyed by MallServiceImpl's own class, creating a fresh instance each time
 * createInstance runs.
 */
package scanner.registry;

import com.oplus.scanner.cloud.mall.impl.MallServiceImpl;

import java.util.ArrayList;

import serviceregistry.ServiceProvider;

public final class MallServiceProvider extends ServiceProvider {

  /**
   * Adds this provider to the caller's list without any duplicate check.
   */
  public void registerSelf(ArrayList serviceList) {
    serviceList.add(this);
  }

  @Override public final MallServiceImpl createInstance() {
    return new MallServiceImpl();
  }

  @Override public int getPriority() {
    return 0;
  }

  @Override public final Class getServiceClass() {
    return MallServiceImpl.class;
  }
}
