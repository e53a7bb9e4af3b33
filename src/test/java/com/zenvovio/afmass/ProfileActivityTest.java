/*
 * Tests for the profile screen with a signed-in user. It must show avatar initials, name, email
 * and code, plus a role taken from the code: M1001 gives Visitor and E2001 gives Exhibitor. The
 * log-out menu item must clear the local user, sign out of Firebase Auth and finish the screen.
 */
package com.zenvovio.afmass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.firebase.auth.FirebaseAuth;
import com.zenvovio.afmass.activity.ProfileActivity;
import com.zenvovio.afmass.data.DataManager;

import org.json.JSONObject;
import org.junit.Test;

public class ProfileActivityTest extends AppHarness {

    @Test
    public void showsSignedInUsersDetails() throws Exception {
        signIn();
        ProfileActivity activity = start(ProfileActivity.class, null);
        assertEquals("AV", text(activity, R.id.tv_avatar));
        assertEquals("Ann Visitor", text(activity, R.id.tv_name));
        assertEquals("ann@example.com", text(activity, R.id.tv_email));
        assertEquals("M1001", text(activity, R.id.tv_chokoa_code));
        assertEquals("Visitor", text(activity, R.id.tv_role));
        // Only the code changes in the stored JSON, so the switch to Exhibitor can come from the
        // code alone.
        new DataManager(app).logIn(new JSONObject(VISITOR.replace("M1001", "E2001")));
        assertEquals("Exhibitor", text(start(ProfileActivity.class, null), R.id.tv_role));
    }

    @Test
    public void logOutClearsUserAndSignsOut() throws Exception {
        signIn();
        ProfileActivity activity = start(ProfileActivity.class, null);
        shadowOf(activity).clickMenuItem(R.id.act_log_out);
        // Lets the sign-out work queued by the click finish before the checks.
        idle();
        assertNull(new DataManager(app).getCurrentUser());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(activity.isFinishing());
    }
}
