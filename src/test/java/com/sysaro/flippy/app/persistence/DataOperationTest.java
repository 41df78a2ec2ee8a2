/*
 * Saves a user through DataOperation and reads it back through a second instance, so the values
 * come from the database, not from one object. With no stored user, getUser returns null and
 * getToken falls back to GlobalVariables.getDefaultToken().
 */
package com.sysaro.flippy.app.persistence;

import com.sysaro.flippy.app.JobTestBase;
import com.sysaro.flippy.app.api.GlobalVariables;
import com.sysaro.flippy.app.persistence.util.DataOperation;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The stored user that the launch path reads, through the real ORMLite database. */
public class DataOperationTest extends JobTestBase {

    @Test
    public void savedUserIsReadBackWithItsToken() {
        DataOperation dop = new DataOperation(RuntimeEnvironment.getApplication());
        // Arguments go by position: id and token first, the community id last, read back as
        // community_id "3".
        dop.saveUser("7", "abc123", "ama@uni.edu", "Ama", "Mensah", "", "0241112222", "female", "2000-01-02", "3");

        // A new DataOperation reads the row the first one wrote.
        User user = new DataOperation(RuntimeEnvironment.getApplication()).getUser();
        assertEquals("7", user.user_id);
        assertEquals("Ama", user.first_name);
        assertEquals("3", user.community_id);
        assertEquals("abc123", dop.getToken());
    }

    @Test
    public void tokenWithoutStoredUserIsTheDefaultToken() {
        // Works only if no user is stored at this point.
        DataOperation dop = new DataOperation(RuntimeEnvironment.getApplication());
        assertNull(dop.getUser());
        assertEquals(GlobalVariables.getDefaultToken(), dop.getToken());
    }
}
