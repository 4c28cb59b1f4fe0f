package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.nearme.aidl.UserEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Only a stored user is renamed; clearing the session removes it. */
@RunWith(RobolectricTestRunner.class)
public class UserSessionStoreTest {

    @Test
    public void renamesOnlyAStoredUser() {
        Application app = RuntimeEnvironment.getApplication();
        UserSessionStore.updateUsername(app, "ann");
        assertNull(UserSessionStore.getUsername(app));

        UserEntity user = new UserEntity();
        user.setUsername("bob");
        UserSessionStore.saveUserEntity(app, user);
        UserSessionStore.updateUsername(app, "ann");
        assertEquals("ann", UserSessionStore.getUsername(app));

        UserSessionStore.clearSession(app);
        assertNull(UserSessionStore.getUsername(app));
    }
}
