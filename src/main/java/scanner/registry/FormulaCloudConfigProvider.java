/*
 * ServiceProvider that builds FormulaCloudConfigImpl objects; it keeps no cached instance, so each
 * createInstance call yields a new one.
 */
package scanner.registry;

import com.oplus.scanner.cloud.config.formula.FormulaCloudConfigImpl;

import java.util.ArrayList;

import serviceregistry.ServiceProvider;

public final class FormulaCloudConfigProvider extends ServiceProvider {

  public void registerSelf(ArrayList serviceList) {
    serviceList.add(this);
  }

  @Override public final FormulaCloudConfigImpl createInstance() {
    return new FormulaCloudConfigImpl();
  }

  /**
   * Priority 0, not Integer.MAX_VALUE.
   */
  @Override public int getPriority() {
    return 0;
  }

  @Override public final Class getServiceClass() {
    return FormulaCloudConfigImpl.class;
  }
}
