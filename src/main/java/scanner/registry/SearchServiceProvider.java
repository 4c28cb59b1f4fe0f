/*
 * ServiceProvider that builds SearchServiceImpl objects, one new instance per createInstance call.
 */
package scanner.registry;

import com.oplus.scanner.cloud.searcher.impl.SearchServiceImpl;

import java.util.ArrayList;

import serviceregistry.ServiceProvider;

public final class SearchServiceProvider extends ServiceProvider {

  public void registerSelf(ArrayList serviceList) {
    serviceList.add(this);
  }

  @Override public final SearchServiceImpl createInstance() {
    return new SearchServiceImpl();
  }

  /**
   * Priority 0, below providers returning Integer.MAX_VALUE such as ShoppingTrackerProvider.
   */
  @Override public int getPriority() {
    return 0;
  }

  @Override public final Class getServiceClass() {
    return SearchServiceImpl.class;
  }
}
