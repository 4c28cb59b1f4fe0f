package app.io.source;

import java.io.IOException;
import java.io.InputStream;

/**
 * A source that can provide an {@link InputStream}.
 */
public interface StreamSource {

  /**
   * Opens a stream to the resource.
   */
  InputStream openStream() throws IOException;
}
