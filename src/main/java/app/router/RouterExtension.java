package app.router;

/** The type that router providers such as EmptyProvider stand for. */
public interface RouterExtension {
}
