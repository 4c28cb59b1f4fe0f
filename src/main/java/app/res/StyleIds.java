/*
 * Gathers four style resource ids in writable public static fields.
 */
package app.res;

/**
 * Style resource ids.
 */
public final class StyleIds {

    public static int styleSet01 = 2131887001;
    public static int styleSet02 = 2131887114;
    public static int styleSet03 = 2131887126;
    public static int styleSet04 = 2131887127;
}
