package app.encodable;

import java.io.InputStream;

/**
 * Encodable whose content can be read as a stream.
 */
public interface StreamingEncodable
    extends Encodable, PrimitiveSource
{
    /**
     * Return a stream over the content attached to this object.
     * @return an InputStream.
     */
    InputStream openStream();
}
