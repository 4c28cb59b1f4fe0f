package res.ids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.res.Resources;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The code names resources by their numeric ids: each such id must still find a resource of the
 * type that its holder names, and the named holders must reach the same resources.
 */
@RunWith(RobolectricTestRunner.class)
public class NumericIdsTest {

    private static void assertAllResolve(Class<?> holder, String type) throws IllegalAccessException {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        for (Field field : holder.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) || field.getType() != int.class) {
                continue;
            }
            int id = field.getInt(null);
            assertEquals(holder.getSimpleName() + "." + field.getName(), type, resources.getResourceTypeName(id));
        }
    }

    @Test
    public void numericIdsKeepTheirResources() throws IllegalAccessException {
        assertAllResolve(StringIds.class, "string");
        assertAllResolve(DimenIds.class, "dimen");
        assertAllResolve(ColorIds.class, "color");
        assertAllResolve(LayoutIds.class, "layout");
        assertAllResolve(ViewIds.class, "id");
        assertAllResolve(StyleIds.class, "style");
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        assertFalse(resources.getString(StringIds.stringCapA).isEmpty());
        // a named holder and the generated R agree
        assertEquals(com.coloros.ocrscanner.R.string.document_main_page_title,
                res.StringResources.document_main_page_title);
        assertFalse(resources.getString(res.StringResources.document_main_page_title).isEmpty());
    }
}
