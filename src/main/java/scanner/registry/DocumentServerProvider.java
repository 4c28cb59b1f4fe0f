package scanner.registry;

import cloudservice.DocumentServer;

import java.util.ArrayList;

import serviceregistry.ServiceProvider;

/** Hands the document conversion cloud service's stand-in (stubs/cloudservice) to the document module's injection. */
public final class DocumentServerProvider extends ServiceProvider {

  public void registerSelf(ArrayList serviceList) {
    serviceList.add(this);
  }

  @Override public final DocumentServer createInstance() {
    return new DocumentServer();
  }

  @Override public int getPriority() {
    return 0;
  }

  @Override public final Class getServiceClass() {
    return DocumentServer.class;
  }
}
