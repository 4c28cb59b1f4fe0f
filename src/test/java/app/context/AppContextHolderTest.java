package app.context;

import static org.junit.Assert.assertSame;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppContextHolderTest {
    @Test
    public void aNullContextKeepsTheEarlierOne() {
        Context context = RuntimeEnvironment.getApplication();
        AppContextHolder.init(context);
        AppContextHolder.init(null);
        assertSame(context, AppContextHolder.context);
    }
}
