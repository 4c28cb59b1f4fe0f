/*
 * A ServiceProvider for CpsHtmlServiceImpl that builds a new instance on each createInstance call.
 */
package scanner.registry;

import com.oplus.scanner.cloud.mall.impl.CpsHtmlServiceImpl;

import java.util.ArrayList;

import serviceregistry.ServiceProvider;

public final class CpsHtmlServiceProvider extends ServiceProvider {

  @Override
  public final CpsHtmlServiceImpl createInstance() {
    return new CpsHtmlServiceImpl();
  }

  @Override public Class getServiceClass() {
    return CpsHtmlServiceImpl.class;
  }

  public void registerSelf(ArrayList serviceList) {
    serviceList.add(this);
  }

  /**
   * Priority 0, below providers such as AppJumpTrackerProvider that return Integer.MAX_VALUE.
   */
  @Override public int getPriority() {
    return 0;
  }
}
