package app.router;

/**
 * Adds nothing beyond RouterExtension; fits where an implementation is required.
 */
public class EmptyProvider implements RouterExtension {
}
