package scanner.registry;

import java.util.ArrayList;

import com.oplus.docscanner.ui.document.mainpage.excel.ExcelProcessorImpl;
import serviceregistry.ServiceProvider;

/**
 * Registers the table-photo processor that the excel entrance (EmptyBridgeActivity's
 * ExcelProcessorHolder) injects by its ExcelProcessor interface.
 */
public final class ExcelProcessorProvider extends ServiceProvider {

  public void registerSelf(ArrayList serviceList) {
    serviceList.add(this);
  }

  @Override public final ExcelProcessorImpl createInstance() {
    return new ExcelProcessorImpl();
  }

  @Override public int getPriority() {
    return 0;
  }

  @Override public final Class getServiceClass() {
    return ExcelProcessorImpl.class;
  }
}
