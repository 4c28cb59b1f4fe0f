/*
 * ServiceProvider for DIDocumentImpl: registerSelf appends it to the supplied list, and
 * createInstance returns a newly built DIDocumentImpl every time.
 */
package scanner.registry;

import com.oplus.scanner.other.di.impl.DIDocumentImpl;

import java.util.ArrayList;

import serviceregistry.ServiceProvider;

public final class DIDocumentProvider extends ServiceProvider {

  public void registerSelf(ArrayList serviceList) {
    serviceList.add(this);
  }

  @Override public final DIDocumentImpl createInstance() {
    return new DIDocumentImpl();
  }

  @Override public int getPriority() {
    return 0;
  }

  /**
   * Keyed by the concrete class itself.
   */
  @Override public final Class getServiceClass() {
    return DIDocumentImpl.class;
  }
}
