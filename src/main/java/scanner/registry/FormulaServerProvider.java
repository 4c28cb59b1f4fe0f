package scanner.registry;

import cloudservice.FormulaServer;

import java.util.ArrayList;

import serviceregistry.ServiceProvider;

/** Hands the formula recognition cloud service's stand-in (stubs/cloudservice) to the document module's injection. */
public final class FormulaServerProvider extends ServiceProvider {

  public void registerSelf(ArrayList serviceList) {
    serviceList.add(this);
  }

  @Override public final FormulaServer createInstance() {
    return new FormulaServer();
  }

  @Override public int getPriority() {
    return 0;
  }

  @Override public final Class getServiceClass() {
    return FormulaServer.class;
  }
}
