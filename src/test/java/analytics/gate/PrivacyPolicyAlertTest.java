package analytics.gate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every entry waits for the privacy agreement: agreeing opens the gate, withdrawing closes it again. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyAlertTest {

    @Test
    public void agreementOpensTheGateAndWithdrawalClosesIt() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(PrivacyPolicyAlert.INSTANCE.isPrivacyAgreed(app));
        assertFalse(PrivacyPolicyAlert.INSTANCE.isTrackingAllowed(app));

        PrivacyPolicyAlert.INSTANCE.enablePrivacyAlert(app);
        assertTrue(PrivacyPolicyAlert.INSTANCE.isPrivacyAgreed(app));
        assertTrue(PrivacyPolicyAlert.INSTANCE.isTrackingAllowed(app));

        PrivacyPolicyAlert.INSTANCE.disablePrivacyAlert(app);
        assertFalse(PrivacyPolicyAlert.INSTANCE.isPrivacyAgreed(app));
    }
}
