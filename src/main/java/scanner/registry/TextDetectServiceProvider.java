/*
 * Exposes TextDetectServiceImpl as a ServiceProvider keyed by that concrete class, with
 * createInstance building a new service object each time.
 */
package scanner.registry;

import com.oplus.scanner.ui.text.supertext.service.TextDetectServiceImpl;

import java.util.ArrayList;

import serviceregistry.ServiceProvider;

public final class TextDetectServiceProvider extends ServiceProvider {

  public void registerSelf(ArrayList serviceList) {
    serviceList.add(this);
  }

  @Override public final TextDetectServiceImpl createInstance() {
    return new TextDetectServiceImpl();
  }

  /**
   * Priority 0, not Integer.MAX_VALUE.
   */
  @Override public int getPriority() {
    return 0;
  }

  @Override public final Class getServiceClass() {
    return TextDetectServiceImpl.class;
  }
}
