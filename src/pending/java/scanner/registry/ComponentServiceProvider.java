/*
 * ServiceProvider entry for ComponentServiceImpl, keyed by the concrete class, with a new instance
 * built on every createInstance call.
 */
package scanner.registry;

import componentservice.ComponentServiceImpl;

import java.util.ArrayList;

import serviceregistry.ServiceProvider;

public final class ComponentServiceProvider extends ServiceProvider {

  public void registerSelf(ArrayList serviceList) {
    serviceList.add(this);
  }

  @Override public final ComponentServiceImpl createInstance() {
    return new ComponentServiceImpl();
  }

  /**
   * Priority 0, not Integer.MAX_VALUE.
   */
  @Override public int getPriority() {
    return 0;
  }

  @Override public final Class getServiceClass() {
    return ComponentServiceImpl.class;
  }
}
