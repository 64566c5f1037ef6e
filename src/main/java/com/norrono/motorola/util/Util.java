package com.norrono.motorola.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;

import com.norrono.motorola.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers for unit conversion, input validation, date display and mail.
 */
public class Util {

    /**
     * For example, 16 dp at density 2.0 gives 32 px. The result is not rounded.
     */
    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Null returns false.
     */
    public static boolean validateEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Accepts 7 to 15 digits with an optional leading "+".
     */
    public static boolean verifyPhoneNumberLight(String phone) {
        // For example, "+1234567" passes with 7 digits. "123456" and any number with spaces or
        // dashes fail.
        return phone != null && phone.matches("\\+?\\d{7,15}");
    }

    /**
     * Formats a "yyyy-MM-dd HH:mm:ss" date for the given language, or the default locale when it
     * is null; a date that does not parse is returned unchanged.
     */
    public static String getTimeStamp(String date, String language) {
        if (date == null) {
            return null;
        }
        Locale locale = language == null ? Locale.getDefault() : new Locale(language);
        // The parser uses Locale.US so its digits parse the same whatever the device locale. It is
        // lenient by default and ignores text after the seconds.
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            Date parsed = parser.parse(date);
            // This gives a medium date with a short time in the chosen locale.
            return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale).format(parsed);
        } catch (ParseException e) {
            return date;
        }
    }

    public static void sendMail(Context context, String recipient) {
        // The recipient is appended unencoded.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + recipient));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.mail_subject));
        // Starting an activity from a non-Activity context requires a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
