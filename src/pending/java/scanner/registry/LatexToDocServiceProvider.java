/*
 * ServiceProvider entry for LatexToDocServiceImpl: registerSelf adds this provider to the list and
 * createInstance builds a new instance every time.
 */
package scanner.registry;

import com.oplus.scanner.cloud.latex.LatexToDocServiceImpl;

import java.util.ArrayList;

import serviceregistry.ServiceProvider;

public final class LatexToDocServiceProvider extends ServiceProvider {

  public void registerSelf(ArrayList serviceList) {
    serviceList.add(this);
  }

  @Override public final LatexToDocServiceImpl createInstance() {
    return new LatexToDocServiceImpl();
  }

  /**
   * Priority 0 rather than Integer.MAX_VALUE.
   */
  @Override public int getPriority() {
    return 0;
  }

  @Override public final Class getServiceClass() {
    return LatexToDocServiceImpl.class;
  }
}
