/*
 * Stateless ServiceProvider that creates DetectDataUploaderImpl, so each createInstance call
 * returns a distinct new uploader.
 */
package scanner.registry;

import com.oplus.scanner.cloud.survey.subject.DetectDataUploaderImpl;

import java.util.ArrayList;

import serviceregistry.ServiceProvider;

public final class DetectDataUploaderProvider extends ServiceProvider {

  /**
   * Adds this provider with no duplicate check.
   */
  public void registerSelf(ArrayList serviceList) {
    serviceList.add(this);
  }

  @Override public final DetectDataUploaderImpl createInstance() {
    return new DetectDataUploaderImpl();
  }

  @Override public int getPriority() {
    return 0;
  }

  @Override public final Class getServiceClass() {
    return DetectDataUploaderImpl.class;
  }
}
