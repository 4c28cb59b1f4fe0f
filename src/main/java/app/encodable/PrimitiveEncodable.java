package app.encodable;

/**
 * Marker interface combining Encodable and PrimitiveSource.
 */
public interface PrimitiveEncodable extends Encodable, PrimitiveSource
{
}
