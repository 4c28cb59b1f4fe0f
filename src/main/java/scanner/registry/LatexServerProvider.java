package scanner.registry;

import cloudservice.LatexServer;

import java.util.ArrayList;

import serviceregistry.ServiceProvider;

/** Hands the LaTeX conversion cloud service's stand-in (stubs/cloudservice) to the document module's injection. */
public final class LatexServerProvider extends ServiceProvider {

  public void registerSelf(ArrayList serviceList) {
    serviceList.add(this);
  }

  @Override public final LatexServer createInstance() {
    return new LatexServer();
  }

  @Override public int getPriority() {
    return 0;
  }

  @Override public final Class getServiceClass() {
    return LatexServer.class;
  }
}
