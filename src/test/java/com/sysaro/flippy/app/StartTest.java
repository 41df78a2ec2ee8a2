/*
 * Checks how the launcher routes on the stored user: with none, Splash starts the phone-number
 * screen, which the test waits for. With a stored user whose community is "1", Home is expected
 * straight after setup, with no wait.
 */
package com.sysaro.flippy.app;

import android.content.Intent;

import com.sysaro.flippy.app.onboard.Splash;
import com.sysaro.flippy.app.persistence.util.DataOperation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** J01: the launcher routes by the stored user. */
public class StartTest extends JobTestBase {

    @Test
    public void splashWithoutUserReachesPhoneNumber() {
        Robolectric.buildActivity(Splash.class).setup();
        final Intent[] started = new Intent[1];
        waitUntil("PhoneNumber", () -> (started[0] = nextStarted()) != null);
        assertEquals(".onboard.PhoneNumber", name(started[0]));
    }

    @Test
    public void splashWithStoredCampusUserGoesStraightHome() {
        new DataOperation(RuntimeEnvironment.getApplication())
                .saveUser("2", "token", "", "Ama", "Mensah", "", "", "", "", "1");
        Robolectric.buildActivity(Splash.class).setup();
        assertEquals(".core.community.Home", name(nextStarted()));
    }
}
