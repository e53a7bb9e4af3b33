/*
 * Holds the string keys that writers and readers of preferences, intent extras and bundles share,
 * so both sides use the same name. The PREF_ keys name stored preference entries, and DataManager
 * uses PREF_CURRENT_USER and PREF_PENDING_CHOKOA_LOG_IN_CODE.
 */
package com.zenvovio.afmass.data;

public class Keys {
    public static final String PREF_CURRENT_USER = "pref_current_user";
    public static final String PREF_PENDING_CHOKOA_LOG_IN_CODE = "pref_pending_chokoa_log_in_code";
    public static final String PREF_SMS_CHOKOA_LOG_IN = "pref_sms_chokoa_log_in";
    public static final String PREFS_EVENT_DEMO = "prefs_event_demo";

    public static final String EXTRA_BUNDLE = "extra_bundle";

    public static final String BUNDLE_INTENT = "bundle_intent";
    public static final String BUNDLE_SPEAKER = "bundle_speaker";
    public static final String BUNDLE_SECTION = "bundle_section";
    public static final String BUNDLE_EXHIBITOR = "bundle_exhibitor";
    public static final String BUNDLE_PRODUCT = "bundle_product";
    public static final String BUNDLE_EVENT = "bundle_event";
    public static final String BUNDLE_PHOTO = "bundle_photo";
    public static final String BUNDLE_CODE = "bundle_code";
}
