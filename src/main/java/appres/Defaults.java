package appres;

/**
 * Default values of the statement dialog: VALUE is its extra line, empty so that none is shown.
 */
public final class Defaults {
    public static final CharSequence VALUE = "";

    private Defaults() {
    }
}
