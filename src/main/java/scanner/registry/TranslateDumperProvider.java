/*
 * ServiceProvider for TranslateDumper: registerSelf adds it to the caller's list and
 * createInstance makes a new dumper per call.
 */
package scanner.registry;

import java.util.ArrayList;

import serviceregistry.ServiceProvider;
import ocr.translate.dump.TranslateDumper;

public final class TranslateDumperProvider extends ServiceProvider {

  public void registerSelf(ArrayList serviceList) {
    serviceList.add(this);
  }

  @Override public final TranslateDumper createInstance() {
    return new TranslateDumper();
  }

  /**
   * Priority 0, like DumpTextProvider.
   */
  @Override public int getPriority() {
    return 0;
  }

  @Override public final Class getServiceClass() {
    return TranslateDumper.class;
  }
}
