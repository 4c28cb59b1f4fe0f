package stringtable;

/** Key names of the program's preference files. */
public final class StringTable {
    /** The key under which app.settings.UserSessionStore keeps the user entity's JSON. */
    public static String userEntityKey() {
        return "userEntity";
    }
}
