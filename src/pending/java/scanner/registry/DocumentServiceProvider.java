/*
 * Supplies DocumentServiceImpl as a ServiceProvider keyed by that concrete class, with one new
 * object per createInstance call.
 */
package scanner.registry;

import com.oplus.scanner.cloud.document.impl.DocumentServiceImpl;

import java.util.ArrayList;

import serviceregistry.ServiceProvider;

public final class DocumentServiceProvider extends ServiceProvider {

  /**
   * Appends unconditionally; repeated calls add repeated entries.
   */
  public void registerSelf(ArrayList serviceList) {
    serviceList.add(this);
  }

  @Override public final DocumentServiceImpl createInstance() {
    return new DocumentServiceImpl();
  }

  @Override public int getPriority() {
    return 0;
  }

  @Override public final Class getServiceClass() {
    return DocumentServiceImpl.class;
  }
}
