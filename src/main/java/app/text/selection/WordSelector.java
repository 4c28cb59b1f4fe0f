/*
 * Finds the word boundaries around a character index by using reflection to reach the private
 * editor of a hidden TextView and its word iterator. One TextView and the Field and Method objects
 * found are kept on the instance, so each lookup happens once and is reused. The result is always
 * a two-element array {start, end}.
 */
package app.text.selection;

import android.content.Context;
import android.widget.TextView;

import com.oplus.supertext.core.utils.SuperTextLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WordSelector {
    /**
     * Created on the first call from that call's Context and reused afterwards, so contexts passed
     * to later calls are ignored.
     */
    private TextView textView;
    private Field mEditorField;
    private Method mGetWordIteratorMethod;
    private Method mSetCharSequenceMethod;
    private Method mGetBeginningMethod;
    private Method mGetEndMethod;

    public int[] selectWord(Context context, int index, String text) {
        if (textView == null) {
            textView = new TextView(context);
            textView.setCustomSelectionActionModeCallback(null);
        }
        // A value of -1 marks a bound that could not be read, so if getEnd fails after
        // getBeginning succeeds, the result is {start, -1}.
        int start = -1;
        int end = -1;
        Class<? extends TextView> clazz = textView.getClass();
        try {
            if (mEditorField == null) {
                mEditorField = clazz.getDeclaredField("mEditor");
                mEditorField.setAccessible(true);
            }
            Object mEditor = mEditorField.get(textView);
            Class<?> editorClass = mEditorField.getType();
            if (mGetWordIteratorMethod == null) {
                mGetWordIteratorMethod = editorClass.getDeclaredMethod("getWordIterator");
                mGetWordIteratorMethod.setAccessible(true);
            }
            Object mWordIterator = mGetWordIteratorMethod.invoke(mEditor);
            Class<?> wordIteratorClass = mWordIterator.getClass();
            if (mSetCharSequenceMethod == null) {
                mSetCharSequenceMethod = wordIteratorClass.getDeclaredMethod("setCharSequence", CharSequence.class, int.class, int.class);
                mSetCharSequenceMethod.setAccessible(true);
            }
            // The index is passed as both range bounds, and the same index is then used to ask for
            // the word start and end.
            mSetCharSequenceMethod.invoke(mWordIterator, text, index, index);
            if (mGetBeginningMethod == null) {
                mGetBeginningMethod = wordIteratorClass.getDeclaredMethod("getBeginning", int.class);
                mGetBeginningMethod.setAccessible(true);
            }
            start = (int) mGetBeginningMethod.invoke(mWordIterator, index);
            if (mGetEndMethod == null) {
                mGetEndMethod = wordIteratorClass.getDeclaredMethod("getEnd", int.class);
                mGetEndMethod.setAccessible(true);
            }
            end = (int) mGetEndMethod.invoke(mWordIterator, index);
        } catch (NoSuchFieldException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
            SuperTextLog.errorWithThrowable("SegmentWordManager", "selectWord error: ", e);
        }
        return new int[] {start, end};
    }
}
