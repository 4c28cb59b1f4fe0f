/*
 * ServiceProvider that constructs FormulaDetectServiceImpl, returning a freshly built instance
 * from each createInstance call.
 */
package scanner.registry;

import com.oplus.scanner.cloud.fomula.FormulaDetectServiceImpl;

import java.util.ArrayList;

import serviceregistry.ServiceProvider;

public final class FormulaDetectServiceProvider extends ServiceProvider {

  /**
   * Appends this provider; nothing stops a second call from adding it again.
   */
  public void registerSelf(ArrayList serviceList) {
    serviceList.add(this);
  }

  @Override public final FormulaDetectServiceImpl createInstance() {
    return new FormulaDetectServiceImpl();
  }

  @Override public int getPriority() {
    return 0;
  }

  @Override public final Class getServiceClass() {
    return FormulaDetectServiceImpl.class;
  }
}
