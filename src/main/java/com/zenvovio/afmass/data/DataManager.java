/*
 * Turns server JSON into the app's model objects and keeps the signed-in user's record as a JSON
 * string in preferences. logIn stores that record with checkedin set to false, checkIn flips the
 * flag, getCurrentUser reads the record back, and logOut clears it along with the pending code and
 * any Firebase session. The getSection, getExhibitor, getSpeaker, getProduct, getEvent and
 * getPerson parsers share one pattern: a field is used when it is present and non-empty, otherwise
 * a placeholder string resource is used, and a missing key throws to the caller. Some known ids
 * are mapped to bundled drawables through switch tables.
 */
package com.zenvovio.afmass.data;

import android.content.Context;

import com.zenvovio.afmass.R;
import com.zenvovio.afmass.data.model.Event;
import com.zenvovio.afmass.data.model.Exhibitor;
import com.zenvovio.afmass.data.model.Person;
import com.zenvovio.afmass.data.model.Product;
import com.zenvovio.afmass.data.model.Section;
import com.zenvovio.afmass.data.model.Speaker;
import com.zenvovio.afmass.data.model.User;
import com.zenvovio.afmass.data.storage.PreferenceManager;
import com.zenvovio.afmass.internet.URLs;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Random;

import org.json.JSONObject;

public class DataManager {

    /**
     * Resolves the placeholder string resources in the parsers and is passed to every
     * PreferenceManager call.
     */
    private Context mContext;

    public DataManager(Context context) {
        mContext = context;
    }

    /**
     * Stores the whole server record as the current user. It first sets checkedin to false, so a
     * later checkIn starts from not-checked-in and getCurrentUser finds the key it needs. Any
     * earlier record is replaced, and the JSON object passed in is changed in place.
     */
    public void logIn(JSONObject jsonObject) throws Exception {
        jsonObject.put("checkedin", false);
        PreferenceManager.setStringPreference(mContext, Keys.PREF_CURRENT_USER, jsonObject.toString());
    }

    /**
     * Clears the stored user and the pending code by writing null. It then signs out of Firebase
     * only when Firebase reports a signed-in user.
     */
    public void logOut() {
        PreferenceManager.setStringPreference(mContext, Keys.PREF_CURRENT_USER, null);
        PreferenceManager.setStringPreference(mContext, Keys.PREF_PENDING_CHOKOA_LOG_IN_CODE, null);
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        if (firebaseAuth.getCurrentUser() != null) firebaseAuth.signOut();
    }

    /**
     * Toggles the stored checkedin flag and returns its new value: a record holding false becomes
     * true and returns true, and a second call returns false. A missing or unreadable record, or
     * one without checkedin, lands in the catch and also returns false, so the result alone does
     * not tell a failure from a checked-out state.
     */
    public boolean checkIn() {
        try {
            JSONObject jsonObject = new JSONObject(PreferenceManager.getStringPreference(mContext, Keys.PREF_CURRENT_USER, null));
            jsonObject.put("checkedin", !jsonObject.getBoolean("checkedin"));
            // The flipped record is written back before returning, so getCurrentUser sees the new
            // state.
            PreferenceManager.setStringPreference(mContext, Keys.PREF_CURRENT_USER, jsonObject.toString());
            return jsonObject.getBoolean("checkedin");
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Needs registrationid, fullname, email, qrcode and checkedin in the stored record. If any of
     * them is missing, or nothing is stored, this returns null. Role comes from the first character
     * of qrcode, as in getUser.
     */
    public User getCurrentUser() {
        try {
            JSONObject jsonObject = new JSONObject(PreferenceManager.getStringPreference(mContext, Keys.PREF_CURRENT_USER, null));
            User user = new User();
            user.setId(jsonObject.getString("registrationid"));
            user.setName(jsonObject.getString("fullname"));
            user.setEmail(jsonObject.getString("email"));
            user.setChokoaCode(jsonObject.getString("qrcode"));
            // An empty qrcode makes charAt(0) throw, which the catch turns into null. Any first
            // character other than 'E' gives Visitor.
            user.setRole(user.getChokoaCode().charAt(0) == 'E' ? "Exhibitor" : "Visitor");
            user.setCheckedIn(jsonObject.getBoolean("checkedin"));
            return user;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Builds a User from a server record without touching preferences. Unlike getCurrentUser, it
     * always sets checkedIn to false and ignores any checkedin key. A missing key or an empty
     * qrcode returns null.
     */
    public User getUser(JSONObject jsonObject) {
        try {
            User user = new User();
            user.setId(jsonObject.getString("registrationid"));
            user.setName(jsonObject.getString("fullname"));
            user.setEmail(jsonObject.getString("email"));
            user.setChokoaCode(jsonObject.getString("qrcode"));
            if (user.getChokoaCode().charAt(0) == 'E')
                user.setRole("Exhibitor");
            else
                user.setRole("Visitor");
            user.setCheckedIn(false);
            return user;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Fills only the name and email. The name is title, first name and surname joined by single
     * spaces and then trimmed. For example, title "", firstname "Ann" and surname "Lee" give " Ann
     * Lee" and then "Ann Lee", while an empty first name leaves a double space inside. If any of
     * the four keys is missing, the method returns null.
     */
    public User getUserBioData(JSONObject jsonObject) {
        try {
            User user = new User();
            user.setName(jsonObject.getString("title").concat(" ").concat(jsonObject.getString("firstname")).concat(" ").concat(jsonObject.getString("surname")).trim());
            user.setEmail(jsonObject.getString("email"));
            return user;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * String.valueOf of a long is never empty, so for id fields only a JSON null selects the
     * placeholder. A non-numeric id makes getLong throw, and an absent key makes get throw; both
     * reach the caller.
     */
    public Section getSection(JSONObject jsonObject) throws Exception {
        Section section = new Section();
        // JSONObject.NULL equals null, so JSON null values fall back to the placeholder strings
        section.setId(!jsonObject.get("_exhibitioncategoryid").equals(null) && String.valueOf(jsonObject.getLong("_exhibitioncategoryid")).length() != 0 ? String.valueOf(jsonObject.getLong("_exhibitioncategoryid")) : mContext.getString(R.string.msg_no_id));
        section.setTitle(!jsonObject.get("_description").equals(null) && jsonObject.getString("_description").length() != 0 ? jsonObject.getString("_description") : mContext.getString(R.string.msg_no_title));
        // The listed ids get their own drawable. Any other id, including the placeholder, gets
        // img_services, the same drawable as one of the listed ids.
        switch (section.getId()) {
            case "5407011689292":
                section.setLogo(R.drawable.img_shop);
                break;
            case "9040232971566":
                section.setLogo(R.drawable.img_ingredients);
                break;
            case "7099046521322":
                section.setLogo(R.drawable.img_services);
                break;
            case "558109623972":
                section.setLogo(R.drawable.img_cultivation);
                break;
            case "2751820936209":
                section.setLogo(R.drawable.img_processing);
                break;
            default:
                section.setLogo(R.drawable.img_services);
                break;
        }
        return section;
    }

    /**
     * Every read field must exist as a key, because get throws for an absent one. Numeric ids are
     * read as longs and turned back into strings.
     */
    public Exhibitor getExhibitor(JSONObject jsonObject) throws Exception {
        Exhibitor exhibitor = new Exhibitor();
        exhibitor.setId(!jsonObject.get("_exhibitorid").equals(null) && String.valueOf(jsonObject.getLong("_exhibitorid")).length() != 0 ? String.valueOf(jsonObject.getLong("_exhibitorid")) : mContext.getString(R.string.msg_no_id));
        exhibitor.setName(!jsonObject.get("_companyName").equals(null) && jsonObject.getString("_companyName").length() != 0 ? jsonObject.getString("_companyName") : mContext.getString(R.string.msg_no_name));
        exhibitor.setProfile(!jsonObject.get("_profile").equals(null) && jsonObject.getString("_profile").length() != 0 ? jsonObject.getString("_profile") : mContext.getString(R.string.msg_no_profile));
        // The stored logo is a URL built by URLs.getLogoURL from the raw _exhibitorid string and
        // the logo name. Without a logo, the placeholder string goes into the same field.
        exhibitor.setLogo(!jsonObject.get("_logo").equals(null) && jsonObject.getString("_logo").length() != 0 ? URLs.getLogoURL(jsonObject.getString("_exhibitorid"), jsonObject.getString("_logo")) : mContext.getString(R.string.msg_no_logo));
        exhibitor.setMobile(!jsonObject.get("_mobile").equals(null) && jsonObject.getString("_mobile").length() != 0 ? jsonObject.getString("_mobile") : mContext.getString(R.string.msg_no_mobile));
        exhibitor.setEmail(!jsonObject.get("_email").equals(null) && jsonObject.getString("_email").length() != 0 ? jsonObject.getString("_email") : mContext.getString(R.string.msg_no_email));
        exhibitor.setWebsite(!jsonObject.get("_website").equals(null) && jsonObject.getString("_website").length() != 0 ? jsonObject.getString("_website") : mContext.getString(R.string.msg_no_website));
        exhibitor.setFacebook(!jsonObject.get("_facebook").equals(null) && jsonObject.getString("_facebook").length() != 0 ? jsonObject.getString("_facebook") : mContext.getString(R.string.msg_no_facebook));
        // Reads the key _twiter, not the _twitter that getSpeaker reads, so the two record kinds
        // differ here.
        exhibitor.setTwitter(!jsonObject.get("_twiter").equals(null) && jsonObject.getString("_twiter").length() != 0 ? jsonObject.getString("_twiter") : mContext.getString(R.string.msg_no_twitter));
        exhibitor.setChokoaCode(!jsonObject.get("_qrcode").equals(null) && jsonObject.getString("_qrcode").length() != 0 ? jsonObject.getString("_qrcode") : mContext.getString(R.string.msg_no_chokoa_code));
        exhibitor.setRegistrationId(!jsonObject.get("_registrationid").equals(null) && String.valueOf(jsonObject.getLong("_registrationid")).length() != 0 ? String.valueOf(jsonObject.getLong("_registrationid")) : mContext.getString(R.string.msg_no_id));
        return exhibitor;
    }

    public Speaker getSpeaker(JSONObject jsonObject) throws Exception {
        Speaker speaker = new Speaker();
        // The speaker id and registration id come from getLong, so they must be numbers or JSON
        // null.
        speaker.setId(!jsonObject.get("_speakerid").equals(null) && String.valueOf(jsonObject.getLong("_speakerid")).length() != 0 ? String.valueOf(jsonObject.getLong("_speakerid")) : mContext.getString(R.string.msg_no_id));
        speaker.setName(!jsonObject.get("_fullname").equals(null) && jsonObject.getString("_fullname").length() != 0 ? jsonObject.getString("_fullname") : mContext.getString(R.string.msg_no_name));
        speaker.setCompany(!jsonObject.get("_company").equals(null) && jsonObject.getString("_company").length() != 0 ? jsonObject.getString("_company") : mContext.getString(R.string.msg_not_available));
        speaker.setDesignation(!jsonObject.get("_designation").equals(null) && jsonObject.getString("_designation").length() != 0 ? jsonObject.getString("_designation") : mContext.getString(R.string.msg_no_designation));
        // The avatar is a URL from URLs.getSecondaryLogoURL keyed by the registration id, not a
        // field of the record.
        speaker.setAvatar(!jsonObject.get("_registrationid").equals(null) && String.valueOf(jsonObject.getLong("_registrationid")).length() != 0 ? URLs.getSecondaryLogoURL(String.valueOf(jsonObject.getLong("_registrationid"))) : mContext.getString(R.string.msg_no_logo));
        speaker.setBiography(!jsonObject.get("_biography").equals(null) && jsonObject.getString("_biography").length() != 0 ? jsonObject.getString("_biography") : mContext.getString(R.string.msg_no_biography));
        speaker.setFacebook(!jsonObject.get("_facebook").equals(null) && jsonObject.getString("_facebook").length() != 0 ? jsonObject.getString("_facebook") : mContext.getString(R.string.msg_no_facebook));
        speaker.setTwitter(!jsonObject.get("_twitter").equals(null) && jsonObject.getString("_twitter").length() != 0 ? jsonObject.getString("_twitter") : mContext.getString(R.string.msg_no_twitter));
        speaker.setInstagram(!jsonObject.get("_instagram").equals(null) && jsonObject.getString("_instagram").length() != 0 ? jsonObject.getString("_instagram") : mContext.getString(R.string.msg_no_instagram));
        speaker.setLinkedIn(!jsonObject.get("_linkedin").equals(null) && jsonObject.getString("_linkedin").length() != 0 ? jsonObject.getString("_linkedin") : mContext.getString(R.string.msg_no_linked_in));
        speaker.setRegistrationId(!jsonObject.get("_registrationid").equals(null) && String.valueOf(jsonObject.getLong("_registrationid")).length() != 0 ? String.valueOf(jsonObject.getLong("_registrationid")) : mContext.getString(R.string.msg_no_id));
        return speaker;
    }

    public Product getProduct(JSONObject jsonObject) throws Exception {
        Product product = new Product();
        product.setId(!jsonObject.get("_productid").equals(null) && String.valueOf(jsonObject.getLong("_productid")).length() != 0 ? String.valueOf(jsonObject.getLong("_productid")) : mContext.getString(R.string.msg_no_id));
        product.setName(!jsonObject.get("_productName").equals(null) && jsonObject.getString("_productName").length() != 0 ? jsonObject.getString("_productName") : mContext.getString(R.string.msg_no_name));
        // The logo URL is keyed by _productid, whereas getExhibitor keys it by the exhibitor id.
        product.setLogo(!jsonObject.get("_logo").equals(null) && jsonObject.getString("_logo").length() != 0 ? URLs.getLogoURL(String.valueOf(jsonObject.getLong("_productid")), jsonObject.getString("_logo")) : mContext.getString(R.string.msg_no_logo));
        product.setDescription(!jsonObject.get("_description").equals(null) && jsonObject.getString("_description").length() != 0 ? jsonObject.getString("_description") : mContext.getString(R.string.msg_no_description));
        // Prices stay as the strings received; no number parsing is done.
        product.setPrice(!jsonObject.get("_price").equals(null) && jsonObject.getString("_price").length() != 0 ? jsonObject.getString("_price") : mContext.getString(R.string.msg_no_price));
        product.setSpecialPrice(!jsonObject.get("_specialPrice").equals(null) && jsonObject.getString("_specialPrice").length() != 0 ? jsonObject.getString("_specialPrice") : mContext.getString(R.string.msg_no_special_price));
        product.setChokoaCode(!jsonObject.get("_qrcode").equals(null) && jsonObject.getString("_qrcode").length() != 0 ? jsonObject.getString("_qrcode") : mContext.getString(R.string.msg_no_chokoa_code));
        product.setExhibitorId(!jsonObject.get("_exhibitorid").equals(null) && String.valueOf(jsonObject.getLong("_exhibitorid")).length() != 0 ? String.valueOf(jsonObject.getLong("_exhibitorid")) : mContext.getString(R.string.msg_no_id));
        return product;
    }

    public Event getEvent(JSONObject jsonObject) throws Exception {
        Event event = new Event();
        event.setId(!jsonObject.get("_timetableid").equals(null) && String.valueOf(jsonObject.getLong("_timetableid")).length() != 0 ? String.valueOf(jsonObject.getLong("_timetableid")) : mContext.getString(R.string.msg_no_id));
        event.setTitle(!jsonObject.get("_title").equals(null) && jsonObject.getString("_title").length() != 0 ? jsonObject.getString("_title") : mContext.getString(R.string.msg_no_title));
        event.setDescription(!jsonObject.get("_description").equals(null) && jsonObject.getString("_description").length() != 0 ? jsonObject.getString("_description") : mContext.getString(R.string.msg_no_description));
        event.setStartTime(!jsonObject.get("_start").equals(null) && jsonObject.getString("_start").length() != 0 ? jsonObject.getString("_start") : mContext.getString(R.string.msg_no_start_time));
        event.setEndTime(!jsonObject.get("_end").equals(null) && jsonObject.getString("_end").length() != 0 ? jsonObject.getString("_end") : mContext.getString(R.string.msg_no_end_time));
        // The day label is the first six characters of _start in upper case. It is read without
        // the placeholder check, so a _start shorter than six characters throws
        // StringIndexOutOfBoundsException to the caller.
        event.setDay(jsonObject.getString("_start").substring(0, 6).toUpperCase());
        // Every event gets the same venue, taken from whatever Remote Config currently holds for
        // config_event_venue.
        event.setLocation(FirebaseRemoteConfig.getInstance().getString("config_event_venue"));

        // A speaker holding only its id is attached just for a non-zero _speakerid. Because
        // getLong has already succeeded, the value is a number, so the placeholder branch below is
        // never taken.
        if (jsonObject.getLong("_speakerid") != 0) {
            Speaker speaker = new Speaker();
            speaker.setId(!jsonObject.get("_speakerid").equals(null) && String.valueOf(jsonObject.getLong("_speakerid")).length() != 0 ? String.valueOf(jsonObject.getLong("_speakerid")) : mContext.getString(R.string.msg_no_id));
            event.setSpeaker(speaker);
        }

        // A fresh Random picks one of nine colors (index 0 to 8), so parsing the same event twice
        // can give different backgrounds.
        int[] colors = new int[]{R.color.color_rand_1, R.color.color_rand_2, R.color.color_rand_3, R.color.color_rand_4, R.color.color_rand_5, R.color.color_rand_6, R.color.color_rand_7, R.color.color_rand_8, R.color.color_rand_9};
        event.setBackground(colors[new Random().nextInt(colors.length)]);
        // Only the listed ids get a logo. There is no default case, so other events are left
        // without a logo set by this method.
        switch (event.getId()) {
            case "9158246815881":
                event.setLogo(R.drawable.img_cocacola);
                break;
            case "2829411351855":
                event.setLogo(R.drawable.img_brookside);
                break;
            case "2708719845215":
                event.setLogo(R.drawable.img_dnv_gl);
                break;
            case "5154285480519":
                event.setLogo(R.drawable.img_basf);
                break;
            case "5511681340180":
                event.setLogo(R.drawable.img_atlas);
                break;
            case "8211579881515":
                event.setLogo(R.drawable.img_cocacola);
                break;
            case "5025581115119":
                event.setLogo(R.drawable.img_dsm);
                break;
            case "4418117852150":
                event.setLogo(R.drawable.img_pingle);
                break;
            case "151289815245":
                event.setLogo(R.drawable.img_food_business_africa);
                break;
        }

        return event;
    }

    /**
     * Reads a registration record whose keys have no leading underscore. The id must be numeric,
     * and roleinconference fills the role.
     */
    public Person getPerson(JSONObject jsonObject) throws Exception {
        Person person = new Person();
        person.setId(!jsonObject.get("id").equals(null) && String.valueOf(jsonObject.getLong("id")).length() != 0 ? String.valueOf(jsonObject.getLong("id")) : mContext.getString(R.string.msg_no_id));
        person.setTitle(!jsonObject.get("title").equals(null) && jsonObject.getString("title").length() != 0 ? jsonObject.getString("title") : mContext.getString(R.string.msg_no_title));
        person.setFirstName(!jsonObject.get("firstname").equals(null) && jsonObject.getString("firstname").length() != 0 ? jsonObject.getString("firstname") : mContext.getString(R.string.msg_no_first_name));
        person.setSurname(!jsonObject.get("surname").equals(null) && jsonObject.getString("surname").length() != 0 ? jsonObject.getString("surname") : mContext.getString(R.string.msg_no_surname));
        person.setMobile(!jsonObject.get("mobile").equals(null) && jsonObject.getString("mobile").length() != 0 ? jsonObject.getString("mobile") : mContext.getString(R.string.msg_no_mobile));
        person.setEmail(!jsonObject.get("email").equals(null) && jsonObject.getString("email").length() != 0 ? jsonObject.getString("email") : mContext.getString(R.string.msg_no_email));
        person.setCountry(!jsonObject.get("country").equals(null) && jsonObject.getString("country").length() != 0 ? jsonObject.getString("country") : mContext.getString(R.string.msg_no_country));
        person.setRole(!jsonObject.get("roleinconference").equals(null) && jsonObject.getString("roleinconference").length() != 0 ? jsonObject.getString("roleinconference") : mContext.getString(R.string.msg_no_role));
        return person;
    }
}
