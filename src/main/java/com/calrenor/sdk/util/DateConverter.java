package com.calrenor.sdk.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;
import java.util.StringTokenizer;

import org.json.JSONObject;

public class DateConverter {

    private static final String DATE_TYPE_TIME_ZONE = "TIMEZONE";

    /**
     * Converts a "yyyy-MM-dd'T'HH:mm:ss" date time string, with or without milliseconds,
     * to "yyyy-MM-dd HH:mm:ss".
     *
     * @param dateString the date time string to be converted.
     * @return the converted date time string, or the input if no format matches.
     */
    public static String toDisplayDateTime(String dateString) {
        // parse ignores trailing text, so the first pattern also accepts strings with
        // milliseconds; the output drops them either way.
        final String[] dateFormats = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss.SSS"};
        for (String dateFormat : dateFormats) {
            SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
            try {
                final Date date = formatter.parse(dateString);
                formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                Objects.requireNonNull(date);
                return formatter.format(date);
            } catch (ParseException e) {
                // Try the next format.
            }
        }
        return dateString;
    }

    /**
     * Only the first two ':' fields are used, anything after is dropped, and a pattern without ':'
     * ends with ':'. E.g. "hh:MM t" becomes "hh:mm a".
     */
    public static String toTimePattern(String pattern) {
        final StringTokenizer mTokenizer = new StringTokenizer(pattern, ":");
        final String hour = mTokenizer.hasMoreTokens() ? mTokenizer.nextToken() : "";
        final String min = mTokenizer.hasMoreTokens() ? mTokenizer.nextToken() : "";

        return hour.replace('m', 'M') + ":" + min.replace('M', 'm').replaceAll("t", "a");
    }

    /**
     * gets the time zone id from "TIMEZONE" asset
     *
     * @param timeZone the time zone key, matched ignoring case
     * @param context  the context
     * @return the matching time zone id, or null if none is found
     */

    public static String getTimeZoneId(String timeZone, Context context) {
        // Stays null when the asset is missing, empty or not valid JSON, or no key matches.
        String timeZoneId = null;
        try {
            // loading the TIMEZONE/en-US.json asset
            final JSONObject obj;

            String readAssetJson = readAssetJson(DATE_TYPE_TIME_ZONE, "en-US", context);
            obj = new JSONObject(readAssetJson);
            Iterator<?> keys = obj.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                // With no break, if several keys match ignoring case, the last in iteration order
                // wins.
                if (key.equalsIgnoreCase(timeZone))
                    timeZoneId = obj.getString(key);
            }
        } catch (Exception ignored) {
        }
        return timeZoneId;
    }

    /**
     * read asset json
     *
     * @param fileType asset folder name, e.g. "TIMEZONE"
     * @param fileName locale file name, e.g. "en-US"; en-US is used when it can't be read
     * @param context  the context
     * @return the file content, or an empty string if neither file can be read
     */

    public static String readAssetJson(String fileType, String fileName, Context context) {
        String json;
        try {
            InputStream is = context.getAssets().open(fileType + "/" + fileName + ".json");
            // available() is taken as the whole asset size and one read() fills the buffer; bytes
            // are decoded with the default charset.
            int size = is.available();
            byte[] buffer = new byte[size];
            //noinspection ResultOfMethodCallIgnored
            is.read(buffer);
            is.close();
            json = new String(buffer);
        } catch (IOException ex) {
            // Falls back to en-US when the locale file can't be opened; with fileName "en-US" this
            // opens the same file again.
            try {
                InputStream is = context.getAssets().open(fileType + "/" + "en-US" + ".json");
                int size = is.available();
                byte[] buffer = new byte[size];
                //noinspection ResultOfMethodCallIgnored
                is.read(buffer);
                is.close();
                json = new String(buffer);
            } catch (IOException ex1) {
                json = "";
            }
        }
        return json;
    }

    /**
     * @param dateFormat pattern for the current date; 'm' is treated as month
     * @return string formatted date
     */
    public static String formatNow(String dateFormat) {
        Date now = new Date();
        // Every 'm' becomes 'M', so this pattern can't express minutes, e.g. "dd/mm/yyyy" acts as
        // "dd/MM/yyyy".
        SimpleDateFormat sdfDate = new SimpleDateFormat(dateFormat.replace('m', 'M'), Locale.ENGLISH);
        return sdfDate.format(now);
    }

    /**
     * Converts the input date with to the format you want according to the input pattern,
     * this pattern consists of these characters: dd MM yyyy etc.
     *
     * @param date          the original date
     * @param newFormat     the format that you want "dd" or "dd MM" or etc; 'm' is treated as month
     * @param currentFormat the original format of inputDate
     * @return Converted date String, or the input if it can't be converted
     */

    public static String formatDate(String date, String newFormat, String currentFormat) {
        try {
            // Only newFormat has 'm' mapped to month; currentFormat is used as given.
            DateFormat format = new SimpleDateFormat(newFormat.replace('m', 'M'), Locale.ENGLISH);
            date = format.format(
                    Objects.requireNonNull(new SimpleDateFormat(currentFormat, Locale.ENGLISH).parse(date)));
        } catch (Exception ignored) {
        }
        return date;
    }

    public static Date parseDateTime(String dateTime) {
        // Returns null when the text doesn't start with this pattern.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Date rDate = null;
        try {
            rDate = sdf.parse(dateTime);
        } catch (ParseException ignored) {
        }
        return rDate;
    }

    /**
     * Converts the input date to the required pattern, which is first adjusted with
     * {@link #toTimePattern(String)}.
     *
     * @param inputDate       the original date
     * @param requiredPattern the pattern that you want, in hours:minutes form
     * @param currentPattern  the original format of inputDate
     * @return Converted date String, or the input if it can't be converted
     */
    public static String formatDateTime(String inputDate, String requiredPattern, String currentPattern) {
        // Built outside the try, so an invalid required pattern throws instead of returning the
        // input.
        DateFormat format = new SimpleDateFormat(toTimePattern(requiredPattern), Locale.ENGLISH);
        try {
            inputDate = format.format(
                    Objects.requireNonNull(new SimpleDateFormat(currentPattern, Locale.ENGLISH).parse(inputDate)));
        } catch (Exception ignored) {
        }
        return inputDate;
    }

    /**
     * Reformats a time string; in both patterns 't' is treated as the am/pm marker and 'M' as minutes.
     *
     * @param date          input time
     * @param currentFormat input time format
     * @param desiredFormat required output time format
     * @return the reformatted time, or an empty string if the input can't be parsed
     */

    public static String formatTime(String date, String currentFormat, String desiredFormat) {
        // Every 'M' becomes 'm' and every 't' becomes 'a', so neither pattern can hold a month,
        // e.g. "hh:MM t" reads as "hh:mm a". An invalid pattern throws here, before the try.
        final SimpleDateFormat fromFormat = new SimpleDateFormat(currentFormat.replaceAll("t", "a")
                .replaceAll("M", "m"), Locale.ENGLISH);
        final SimpleDateFormat toFormat = new SimpleDateFormat(desiredFormat.replaceAll("t", "a")
                .replaceAll("M", "m"), Locale.ENGLISH);

        try {
            return toFormat.format(fromFormat.parse(date));
        } catch (ParseException ex) {
            // Unlike the other converters, a parse failure gives an empty string rather than the
            // input.
            return "";
        }
    }
}
