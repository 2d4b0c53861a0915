/*
 * Static helpers for picking random numbers that skip excluded values, numbering days since the
 * epoch with an optional early-morning cutoff, turning day gaps into localized labels, hashing
 * text to SHA-1 hex and joining path elements. The day functions stack: dayNumberAt fills a
 * Calendar, dayNumberOf passes its year and day of year to daysSinceEpoch, and callers subtract
 * the results.
 */
package com.lorlatia.reminders.common;

import android.content.Context;
import android.util.SparseBooleanArray;

import com.lorlatia.reminders.R;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;

/**
 * Extremely generic static utils
 */
public final class CommonUtils {

    /**
     * Picks uniformly from start to end inclusive while skipping the excluded values.
     */
    public static int randomExcluding(int start, int end, int[] excluded) {
        if (end < start) {
            throw new IllegalArgumentException("Illegal range: end of range (`to`) is smaller than `from`");
        }

        // Keep in mind all excluded incidentally within the range
        Random rand = new Random();

        // SparseBooleanArray keeps its keys sorted and collapses duplicates, which the shift loop
        // below relies on.
        SparseBooleanArray excludedMap = new SparseBooleanArray(excluded.length);
        for (int i : excluded) {
            excludedMap.put(i, true);
        }

        int excludedSize = excludedMap.size();
        // Each distinct excluded value shrinks the bound by one, and nextInt throws if the bound
        // reaches zero; for 1 to 5 excluding 2 and 4, picks 1, 2 and 3 map to 1, 3 and 5.
        int random = start + rand.nextInt((end - start + 1) - excludedSize);

        // Shift the pick past every excluded value (sorted) at or below it
        for (int index = 0; index < excludedSize; index++) {
            if (excludedMap.keyAt(index) <= random) {
                random++;
            } else {
                break;
            }
        }

        return random;
    }

    public static int daysSinceEpoch(int year, int dayOfYear) {
        // Year 2018 takes a fixed base plus the 1-based day of year; other years add 365 per year
        // and floor terms for the 4, 100 and 400 year leap rules, so 1971 day 1 gives 366.
        return (year == 2018) ? (17532 + dayOfYear) :
                (int) ((year - 1970) * 365 + Math.floor((year - 1969) / 4.0) -
                        Math.floor((year - 1901) / 100.0) + Math.floor((year - 1601) / 400.0) +
                        dayOfYear);
    }

    public static int minutesOfDay(int hour, int minute) {
        return hour * 60 + minute;
    }

    public static int dayNumberOf(Calendar time) {
        return daysSinceEpoch(time.get(Calendar.YEAR), time.get(Calendar.DAY_OF_YEAR));
    }

    public static int currentDayNumber(int earlyMorningThreshold) {
        return dayNumberAt(System.currentTimeMillis(), earlyMorningThreshold);
    }

    public static int dayNumberAt(long time, int earlyMorningThreshold) {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTimeInMillis(time);

        int dayNumber = dayNumberOf(calendar);

        // Times before the cutoff count toward the previous day: with a threshold of 240, 03:30 is
        // minute 210 and gets yesterday's number.
        if (minutesOfDay(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)) <
                earlyMorningThreshold) {
            dayNumber--;
        }

        return dayNumber;
    }

    public static String formatRelativeDay(Context context, int daysAgo, String timeText) {
        switch (daysAgo) {
            case 0:
                return timeText;
            case 1:
                return context.getResources().getString(R.string.yesterday_at, timeText);
            default:
                if (daysAgo < 7) {
                    return context.getResources().getQuantityString(R.plurals.x_days_ago, daysAgo, daysAgo);
                }
                // Adding 2 before dividing rounds up near a week's end: 7 to 11 days is one week,
                // 12 to 18 is two, and from 47 days on it falls through to long ago.
                int weeksAgo = (daysAgo + 2) / 7;
                if (weeksAgo == 1) {
                    return context.getResources().getString(R.string.a_week_ago);
                }
                if (weeksAgo < 7) {
                    return context.getResources().getQuantityString(R.plurals.x_weeks_ago, weeksAgo, weeksAgo);
                } else {
                    return context.getString(R.string.long_ago);
                }
        }
    }

    /**
     * Returns a hex string of SHA1 hash of the given string
     *
     * @param text  String to hash
     * @return Hexadecimal representation of message digest
     */
    public static String sha1Hex(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update(text.getBytes(Charset.forName("UTF-8")));
            byte[] sha1Hash = md.digest();
            BigInteger bigInt = new BigInteger(1, sha1Hash);
            // Signum 1 keeps the number non-negative, and a width of twice the byte count pads
            // leading zeros out to 40 hex digits.
            return String.format("%0" + (sha1Hash.length << 1) + "x", bigInt);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Creates a joint path from numerous path elements, perhaps truncating it
     */
    public static String joinPath(List<String> dirs, boolean truncate) {
        StringBuilder joined = new StringBuilder(100);
        for (String dir : dirs) {
            // With truncate set, elements starting with a dot are skipped; an empty element makes
            // charAt throw.
            if (truncate && dir.charAt(0) == '.') {
                continue;
            }
            joined.append(dir);
            joined.append("/");
        }
        int l = joined.length();
        // Over 100 characters, the first 99 are kept and an ellipsis appended, so the trailing
        // slash goes with the cut; an empty list returns an empty string.
        if (truncate && l > 100) {
            joined.delete(99, l);
            joined.append('…');
        } else if (l > 0) {
            // Remove trailing slash
            joined.delete(l - 1, l);
        }
        return joined.toString();
    }
}
