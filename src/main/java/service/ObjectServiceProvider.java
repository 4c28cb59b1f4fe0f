package service;

import java.util.ArrayList;

import serviceregistry.ServiceProvider;

/**
 * Registers the Object tab's frame service (ObjectServiceImpl) for ObjectRepository's injection.
 */
public final class ObjectServiceProvider extends ServiceProvider {

  public void registerSelf(ArrayList serviceList) {
    serviceList.add(this);
  }

  @Override public final ObjectServiceImpl createInstance() {
    return new ObjectServiceImpl();
  }

  @Override public int getPriority() {
    return 0;
  }

  @Override public final Class getServiceClass() {
    return ObjectServiceImpl.class;
  }
}
