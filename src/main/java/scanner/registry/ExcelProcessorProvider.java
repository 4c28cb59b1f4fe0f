package scanner.registry;

import com.oplus.docscanner.ui.document.mainpage.excel.ExcelProcessorImpl;

import java.util.ArrayList;

import serviceregistry.ServiceProvider;

/** Hands the document module's table processor to the callers that inject an ExcelProcessor. */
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
