/*
 * Unit checks of DataManager's JSON parsing and session state, run against the harness's app so
 * that placeholder texts come from its string resources. Parsed exhibitors and speakers turn null
 * or empty fields into the matching msg_ placeholder. Keys are looked up under their exact
 * spelling, _twiter included. Users get their role from the code in the VISITOR fixture. logIn
 * followed by checkIn drives the checked-in flag of the current user.
 */
package com.zenvovio.afmass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.zenvovio.afmass.data.DataManager;
import com.zenvovio.afmass.data.model.Exhibitor;
import com.zenvovio.afmass.data.model.Speaker;
import com.zenvovio.afmass.data.model.User;

import org.json.JSONObject;
import org.junit.Test;

public class DataManagerTest extends AppHarness {

    @Test
    public void exhibitorPlaceholdersAndKeyNames() throws Exception {
        // Null and empty strings both appear so that each placeholder path is hit. _exhibitorid is
        // a number but must come back as the string "301".
        JSONObject json = new JSONObject("{\"_exhibitorid\":301,\"_companyName\":null,\"_profile\":\"\","
                + "\"_logo\":\"logo.png\",\"_mobile\":null,\"_email\":\"\",\"_website\":\"http://acme.example\","
                + "\"_facebook\":null,\"_twiter\":\"@acme\",\"_qrcode\":\"E2001\",\"_registrationid\":null}");
        Exhibitor exhibitor = new DataManager(app).getExhibitor(json);
        assertEquals("301", exhibitor.getId());
        assertEquals(app.getString(R.string.msg_no_name), exhibitor.getName());
        assertEquals(app.getString(R.string.msg_no_profile), exhibitor.getProfile());
        // The logo is not taken as given: the file name is placed under the local base address and
        // the exhibitor id, so 301 and logo.png give .../301/logo.png.
        assertEquals("http://127.0.0.1:8642/logos/afmass2018/301/logo.png", exhibitor.getLogo());
        assertEquals(app.getString(R.string.msg_no_mobile), exhibitor.getMobile());
        assertEquals(app.getString(R.string.msg_no_email), exhibitor.getEmail());
        assertEquals("http://acme.example", exhibitor.getWebsite());
        assertEquals(app.getString(R.string.msg_no_facebook), exhibitor.getFacebook());
        assertEquals("@acme", exhibitor.getTwitter());
        assertEquals(app.getString(R.string.msg_no_id), exhibitor.getRegistrationId());

        // An exhibitor record lacking a field is refused.
        json.remove("_twiter");
        // Only the key name changes and the value stays, so the throw can come only from the
        // lookup of _twiter.
        json.put("_twitter", "@acme");
        assertThrows(Exception.class, () -> new DataManager(app).getExhibitor(json));
    }

    @Test
    public void speakerPlaceholdersAndKeyNames() throws Exception {
        // An empty _company maps to the generic msg_not_available text rather than a
        // company-specific one.
        Speaker speaker = new DataManager(app).getSpeaker(new JSONObject("{\"_speakerid\":11,"
                + "\"_fullname\":\"Ann Speaker\",\"_company\":\"\",\"_designation\":null,\"_registrationid\":null,"
                + "\"_biography\":\"\",\"_facebook\":\"\",\"_twitter\":\"@ann\",\"_instagram\":null,\"_linkedin\":\"\"}"));
        assertEquals("Ann Speaker", speaker.getName());
        assertEquals(app.getString(R.string.msg_not_available), speaker.getCompany());
        assertEquals(app.getString(R.string.msg_no_designation), speaker.getDesignation());
        // The record carries no avatar key at all, yet parsing succeeds and the avatar reads the
        // msg_no_logo placeholder.
        assertEquals(app.getString(R.string.msg_no_logo), speaker.getAvatar());
        assertEquals(app.getString(R.string.msg_no_biography), speaker.getBiography());
        assertEquals("@ann", speaker.getTwitter());
        assertEquals(app.getString(R.string.msg_no_instagram), speaker.getInstagram());
        assertEquals(app.getString(R.string.msg_no_linked_in), speaker.getLinkedIn());
    }

    @Test
    public void userRoleComesFromCodePrefix() throws Exception {
        DataManager manager = new DataManager(app);
        // The checkedin flag in the input is ignored: a parsed user starts not checked in,
        // whatever the JSON says.
        User exhibitor = manager.getUser(new JSONObject(VISITOR.replace("M1001", "E2001")).put("checkedin", true));
        assertEquals("Exhibitor", exhibitor.getRole());
        assertFalse(exhibitor.isCheckedIn());
        assertEquals("Visitor", manager.getUser(new JSONObject(VISITOR)).getRole());
        // An empty code gives no role, and getUser then returns null instead of a user.
        assertNull(manager.getUser(new JSONObject(VISITOR.replace("M1001", ""))));
    }

    @Test
    public void logInStartsCheckedOutAndCheckInToggles() throws Exception {
        DataManager manager = new DataManager(app);
        // With no user logged in, checkIn reports false.
        assertFalse(manager.checkIn());

        // Here too, checkedin true in the JSON does not carry over. Each later checkIn flips the
        // flag and returns its new value: true, then false.
        manager.logIn(new JSONObject(VISITOR).put("checkedin", true));
        assertFalse(manager.getCurrentUser().isCheckedIn());
        assertTrue(manager.checkIn());
        assertTrue(manager.getCurrentUser().isCheckedIn());
        assertFalse(manager.checkIn());
        assertFalse(manager.getCurrentUser().isCheckedIn());
    }

    @Test
    public void storedUserMissingAFieldIsNoUser() throws Exception {
        DataManager manager = new DataManager(app);
        JSONObject json = new JSONObject(VISITOR);
        json.remove("email");
        // logIn does not throw on a record without email; the failure only shows later as a null
        // current user.
        manager.logIn(json);
        assertNull(manager.getCurrentUser());
    }
}
