/*
 * Exposes DocumentCloudConfigImpl as a ServiceProvider; the provider holds no state and builds a
 * new config object whenever createInstance is called.
 */
package scanner.registry;

import com.oplus.scanner.cloud.config.document.DocumentCloudConfigImpl;

import java.util.ArrayList;

import serviceregistry.ServiceProvider;

public final class DocumentCloudConfigProvider extends ServiceProvider {

  public void registerSelf(ArrayList serviceList) {
    serviceList.add(this);
  }

  @Override public final DocumentCloudConfigImpl createInstance() {
    return new DocumentCloudConfigImpl();
  }

  /**
   * Fixed at 0 rather than Integer.MAX_VALUE.
   */
  @Override public int getPriority() {
    return 0;
  }

  @Override public final Class getServiceClass() {
    return DocumentCloudConfigImpl.class;
  }
}
