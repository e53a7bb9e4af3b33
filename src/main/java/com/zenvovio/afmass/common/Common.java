/*
 * Static helpers shared across screens: hiding the soft keyboard, making two-letter initials,
 * formatting and parsing dates, tinting a toolbar's overflow icon, and spotting a log-in code in
 * an incoming SMS. None of them keeps state. evaluateChokoaSmsLogIn writes the code under the
 * preference key that Auth.autoLogIn later reads and clears.
 */
package com.zenvovio.afmass.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zenvovio.afmass.data.DataManager;
import com.zenvovio.afmass.data.Keys;
import com.zenvovio.afmass.data.model.User;
import com.zenvovio.afmass.data.storage.PreferenceManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Common {

    public static void hideKeyboard(Context context) {
        // The context must be an AppCompatActivity or the cast throws. With no focused view,
        // nothing is hidden.
        View view = ((AppCompatActivity) context).getCurrentFocus();
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static String toInitials(String input) {
        StringBuilder builder = new StringBuilder();

        // Get text initials.
        String[] words = input.split(" ");
        for (String word : words) {
            // Splitting on single spaces leaves empty strings where spaces repeat. For example,
            // "Ada  Lovelace King" gives "Ada", "", "Lovelace", "King", and the empty entry is
            // skipped, giving "ALK".
            if (word.isEmpty()) {
                continue;
            }
            builder.append(String.valueOf(word.charAt(0)));
        }

        // Return only the first two letters.
        if (builder.toString().length() < 2) {
            return builder.toString();
        } else {
            return builder.toString().substring(0, 2);
        }
    }

    public static String toTime(long time) {
        Date date = new Date(time);
        // HH is the 24-hour clock, so the result is hours and minutes such as "14:05", formatted
        // in the default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return format.format(date);
    }

    public static String toDate(long time) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("EEE dd MMM", Locale.getDefault());
        return format.format(date);
    }

    /**
     * Parses a month/day/year string to midnight of that day in the default time zone. Any parse
     * failure returns 0, which cannot be told apart from the epoch itself.
     */
    public static long toMillis(String date) {
        DateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        try {
            java.util.Date formatted = format.parse(date);
            return formatted.getTime();
        } catch (Exception e) {
            return 0L;
        }
    }

    public static void setOverflowButtonColor(final Toolbar toolbar, final int color) {
        final Drawable overflowDrawable = toolbar.getOverflowIcon();
        if (overflowDrawable != null) {
            Drawable wrapped = DrawableCompat.wrap(overflowDrawable);
            // Calling mutate lets the tint change only this icon and not other drawables that
            // share its state.
            DrawableCompat.setTint(wrapped.mutate(), color);
            toolbar.setOverflowIcon(wrapped);
        }
    }

    /**
     * Called to evaluate whether an sms is a Chokoa log-in sms.
     * If so, the pending log-in code is saved.
     *
     * @param context
     * @param phoneNumber The sender of the sms.
     * @param message     The sms body.
     * @return true if a log-in code was saved.
     */
    public static boolean evaluateChokoaSmsLogIn (Context context,
                                                  String phoneNumber,
                                                  String message) {
        // Any exception in the body, such as a null sender, leads to the final return false.
        try {
            // 1. Get user info;
            DataManager dataManager = new DataManager(context);
            User user = dataManager.getCurrentUser();

            // 2. Get remote config.
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            // A code is taken only when no user is logged in and the sender matches the configured
            // number, ignoring case.
            if (user == null &&
                    phoneNumber.equalsIgnoreCase(
                            remoteConfig.getString("config_event_dijito_phone_number"))) {
                // Evaluate is chokoa log-in sms.
                String key = "Chokoa : ";
                int keyIndex = message.indexOf(key);
                if (keyIndex < 0) {
                    return false;
                }
                int startIndex = keyIndex + key.length();
                int endIndex = message.indexOf('\n', startIndex);
                // Example: "Chokoa : 1234\nThanks" gives keyIndex 0, startIndex 9 and endIndex 13,
                // so the code is "1234". If no newline follows the code, endIndex is -1, substring
                // throws, and the method returns false.
                String code = message.substring(startIndex, endIndex).trim();

                // Save pending log-in code.
                PreferenceManager.setStringPreference(
                        context,
                        Keys.PREF_PENDING_CHOKOA_LOG_IN_CODE,
                        code);
                return true;
            }
        } catch (Exception ignored) { }
        return false;
    }
}
