/*
 * Checks static helpers in Common directly, with no screen started: initials from a name, taking a
 * sign-in code from an SMS, and turning a date-time text into that day's midnight in milliseconds.
 * The SMS tests read the pending-code preference through pendingCode, the same key
 * ChokoaLogInActivity reads when it starts.
 */
package com.zenvovio.afmass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenvovio.afmass.common.Common;
import com.zenvovio.afmass.data.DataManager;
import com.zenvovio.afmass.data.storage.PreferenceManager;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CommonTest extends AppHarness {

    @Test
    public void initialsTakeFirstLettersOfAtMostTwoWords() {
        assertEquals("AV", Common.toInitials("Ann Visitor"));
        // Runs of spaces don't make empty words, and words after the second are dropped.
        assertEquals("AL", Common.toInitials("Ada  Lovelace King"));
        assertEquals("C", Common.toInitials("Cher"));
        // A blank name gives an empty string.
        assertEquals("", Common.toInitials("  "));
    }

    @Test
    public void smsLogInSavesCodeOnlyFromChokoaSender() throws Exception {
        String body = "Welcome\nChokoa : M1001 \nSee you at the fair";
        // A different sender, other wording, or a Chokoa line with no line after it each return
        // false and save nothing.
        assertFalse(Common.evaluateChokoaSmsLogIn(app, "+256700000000", body));
        assertFalse(Common.evaluateChokoaSmsLogIn(app, "DIJITO", "Your code is M1001\nThanks"));
        assertFalse(Common.evaluateChokoaSmsLogIn(app, "DIJITO", "Chokoa : M1001"));
        assertNull(pendingCode());

        // The sender matches in lower case too, and the code is saved without the space after it.
        assertTrue(Common.evaluateChokoaSmsLogIn(app, "dijito", body));
        assertEquals("M1001", pendingCode());
    }

    @Test
    public void smsLogInIgnoredWhenLoggedIn() throws Exception {
        // Once a user is logged in the message is ignored, even from the accepted sender.
        new DataManager(app).logIn(new JSONObject(VISITOR));
        assertFalse(Common.evaluateChokoaSmsLogIn(app, "DIJITO", "Chokoa : M1001\nThanks"));
        assertNull(pendingCode());
    }

    @Test
    public void toMillisGivesTheDayAtMidnight() {
        assertEquals(new GregorianCalendar(2018, Calendar.JUNE, 27).getTimeInMillis(),
                Common.toMillis("06/27/2018 09:00"));
        // Text that does not parse gives 0 instead of throwing.
        assertEquals(0L, Common.toMillis("tomorrow"));
    }

    private String pendingCode() {
        return PreferenceManager.getStringPreference(app, "pref_pending_chokoa_log_in_code", null);
    }
}
