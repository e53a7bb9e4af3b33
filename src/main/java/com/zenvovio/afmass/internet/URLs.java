/*
 * Builds the server addresses the app calls by joining page names and logo paths onto base strings
 * read from Firebase Remote Config. The three base strings and every endpoint constant are static
 * final, so they hold the config values present when the class is first initialized. Values
 * activated after that do not change them. The two logo helpers instead read config_event_id on
 * every call.
 */
package com.zenvovio.afmass.internet;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class URLs {
    private static final String URL_BASE = FirebaseRemoteConfig.getInstance().getString("config_url_base");
    private static final String URL_BASE_LOGO = FirebaseRemoteConfig.getInstance().getString("config_url_base_logo");
    private static final String URL_BASE_LOGO_SECONDARY = FirebaseRemoteConfig.getInstance().getString("config_url_base_secondary");

    public static final String URL_BIO_DATA = URL_BASE + "biodata.php";
    public static final String URL_SPEAKER_PROFILE = URL_BASE + "speakerprofile.php";

    public static final String URL_SECTIONS = URL_BASE + "sections.php";
    public static final String URL_SECTION_EXHIBITORS = URL_BASE + "exhibitor.php";

    public static final String URL_EXHIBITORS = URL_BASE + "exhibitors.php";
    public static final String URL_SPEAKERS = URL_BASE + "speakers.php";

    public static final String URL_ALL_PRODUCTS = URL_BASE + "allproducts.php";
    public static final String URL_PRODUCTS = URL_BASE + "products.php";

    public static final String URL_EXHIBITOR_PROFILE = URL_BASE + "exhibitorprofile.php";

    public static final String URL_PROGRAM = URL_BASE + "program.php";

    public static final String URL_LOG_IN_CHOKOA = URL_BASE + "loginbychokoacode.php";
    public static final String URL_CHOKOA = URL_BASE + "chokoa.php";

    public static String getLogoURL(String section, String logoName) {
        String eventId = FirebaseRemoteConfig.getInstance().getString("config_event_id");
        // Parts are joined as base + eventId + "/" + section + "/" + logoName, then each space
        // becomes %20. For example, section "a b" and logo "x.png" give base + eventId +
        // "/a%20b/x.png". No other character is encoded.
        return URL_BASE_LOGO.concat(eventId).concat("/").concat(section).concat("/").concat(logoName).replaceAll(" ", "%20");
    }

    public static String getSecondaryLogoURL(String logoName) {
        String eventId = FirebaseRemoteConfig.getInstance().getString("config_event_id");
        // Appends ".png" itself, so logoName is passed without an extension, and no section folder
        // is added.
        return URL_BASE_LOGO_SECONDARY.concat(eventId).concat("/").concat(logoName).concat(".png").replaceAll(" ", "%20");
    }
}
