package note;

/**
 * Drawable ids of the insert-into-note menu, named as their callers use them.
 */
public final class NoteIcons {
    public static int insertNote = com.coloros.ocrscanner.R.drawable.text_ic_insert_note;
}
