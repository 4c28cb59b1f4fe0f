/*
 * Supplies ScreenTranslateCloudConfigImpl as a ServiceProvider; no instance is cached here, so
 * every createInstance call builds a new config object.
 */
package scanner.registry;

import com.oplus.scanner.cloud.config.screen_translate.ScreenTranslateCloudConfigImpl;

import java.util.ArrayList;

import serviceregistry.ServiceProvider;

public final class ScreenTranslateCloudConfigProvider extends ServiceProvider {

  @Override public final ScreenTranslateCloudConfigImpl createInstance() {
    return new ScreenTranslateCloudConfigImpl();
  }

  @Override public int getPriority() {
    return 0;
  }

  @Override public final Class getServiceClass() {
    return ScreenTranslateCloudConfigImpl.class;
  }

  /**
   * Appends this provider with no duplicate check.
   */
  public void registerSelf(ArrayList serviceList) {
    serviceList.add(this);
  }
}
