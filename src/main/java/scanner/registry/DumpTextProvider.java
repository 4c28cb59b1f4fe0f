/*
 * A ServiceProvider for DumpTextImpl, creating a new instance on every createInstance call.
 */
package scanner.registry;

import java.util.ArrayList;

import serviceregistry.ServiceProvider;
import app.dump.DumpTextImpl;

public final class DumpTextProvider extends ServiceProvider {

  @Override public final DumpTextImpl createInstance() {
    return new DumpTextImpl();
  }

  @Override public int getPriority() {
    return 0;
  }

  @Override public final Class getServiceClass() {
    return DumpTextImpl.class;
  }

  /**
   * Repeated calls append duplicates; nothing is checked.
   */
  public void registerSelf(ArrayList serviceList) {
    serviceList.add(this);
  }
}
