/*
 * ServiceProvider keyed by SubjectDetectorImpl's own class that constructs a separate new detector
 * each time createInstance is called.
 */
package scanner.registry;

import java.util.ArrayList;

import serviceregistry.ServiceProvider;
import subject.SubjectDetectorImpl;

public final class SubjectDetectorProvider extends ServiceProvider {

  public void registerSelf(ArrayList serviceList) {
    serviceList.add(this);
  }

  @Override public final SubjectDetectorImpl createInstance() {
    return new SubjectDetectorImpl();
  }

  /**
   * Fixed at 0 rather than Integer.MAX_VALUE.
   */
  @Override public int getPriority() {
    return 0;
  }

  @Override public final Class getServiceClass() {
    return SubjectDetectorImpl.class;
  }
}
