/*
 * Builds the tile arrays for each step of the flow (people, actions, relative times, times of day
 * and calendar dates), picked in getTilesForStep by step number, with getColumnCount giving the
 * grid width. One shared instance keeps the application context and its Resources, used for the
 * locale's time format, month names and date formats. Time and date tiles are rebuilt on each call
 * from the offset or timestamp passed in, so their labels, greying and groups follow that moment.
 */
package com.lorlatia.reminders.onboarding;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import com.lorlatia.reminders.R;
import com.lorlatia.reminders.model.ReminderItem;
import com.lorlatia.reminders.ui.flow.TileSource;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Integration point between data and flow.
 */
public class OptionsFactory implements TileSource {

    /**
     * Created lazily by getInstance and then shared by every caller.
     */
    private static OptionsFactory sInstance;

    private final Context mContext;
    private final Resources mResources;

    private OptionsFactory(Context context) {
        mContext = context;
        mResources = context.getResources();
    }

    public static OptionsFactory getInstance(Context context) {
        if (sInstance == null) {
            // Only the application context is stored, so the shared instance does not keep an
            // Activity alive.
            sInstance = new OptionsFactory(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Tiles for the onboarding's live form: the same tiles as the quick-reminder screen.
     */
    public static TileSource getDialogTileSource(Context context) {
        // Hands back the same shared instance, so this form and other callers get identical tiles.
        return getInstance(context);
    }

    /**
     * Changes the passed calendar in place and returns it as a Date; callers reuse one calendar,
     * so each result is formatted before the next call. Only hour and minute are set; other fields
     * stay as they were.
     */
    private static Date setTimeOfDay(Calendar cal, int hour, int minutes) {
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minutes);
        return cal.getTime();
    }

    private ReminderItem[] getPeopleOptions() {
        // The second argument is a numeric id and the last a colour; ids follow list order except
        // "someone", which has 0x00 but comes last.
        return new ReminderItem[]{
                // Close
                ReminderItem.person("me", 0x01, 0xff1e88e5),
                ReminderItem.person("partner", 0x02, 0xffe84855),
                ReminderItem.person("family", 0x03, 0xff7eb616),
                ReminderItem.person("home", 0x04, 0xffa76531),
                // Friends
                ReminderItem.person("friend", 0x05, 0xfff29c32).setGroup(0x01),
                ReminderItem.person("contact", 0x06, 0xff4868ac).setGroup(0x01),
                ReminderItem.person("just met", 0x07, 0xff00b8d4).setGroup(0x01),
                // Work
                ReminderItem.person("coworker", 0x08, 0xffe37222).setGroup(0x02),
                ReminderItem.person("client", 0x09, 0xffc14fab).setGroup(0x02),
                ReminderItem.person("boss", 0x0a, 0xff4b4b4b).setGroup(0x02),
                // People
                ReminderItem.person("doctor", 0x0b, 0xffe84855).setGroup(0x03),
                ReminderItem.person("service", 0x0c, 0xff78909c).setGroup(0x03),
                ReminderItem.person("venue", 0x0d, 0xff7e57c2).setGroup(0x03),
                // Indefinite
                ReminderItem.person("someone", 0x00, 0xff26a69a).setGroup(0x04),
        };
    }

    @SuppressLint("StringFormatInvalid")
    private ReminderItem[] getTimeOptions(int offset, boolean showTba) {
        // Filled as optional presets, then quarter-hour slots, then the optional placeholder, in
        // that order.
        List<ReminderItem> timeChoices = new ArrayList<>(100);

        // Only the time of day of this calendar is ever formatted, so its fixed date never reaches
        // a label.
        Calendar cal = new GregorianCalendar(2018, 1, 1, 0, 0);
        DateFormat formatter = android.text.format.DateFormat.getTimeFormat(mContext);

        // Colour for each quarter-hour of the day
        int[] colors = new int[]{
                0xff050115, 0xff050014, 0xff050014, 0xff050014, 0xff100b1d, 0xff0a0318, 0xff090318, 0xff090318,
                0xff1d1b2a, 0xff0f091e, 0xff0b041a, 0xff0a0318, 0xff35334a, 0xff28243a, 0xff1b152b, 0xff0f091e,
                0xff4f4c6e, 0xff43405d, 0xff37354b, 0xff2b2a3a, 0xff796795, 0xff665e8b, 0xff545179, 0xff484666,
                0xffa27eab, 0xff8573a5, 0xff6d6698, 0xff58557e, 0xffbc95bb, 0xffa08dbb, 0xff8682b8, 0xff7978b9,
                0xffc7b0ca, 0xffb1afce, 0xff9ea9d2, 0xff90a8d6, 0xffb1cae9, 0xffabcced, 0xffa3ccf0, 0xff9bc7f6,
                0xff99dafd, 0xffa0dfff, 0xffa8e1fe, 0xffafe3fe, 0xff74cdf8, 0xff80d2f9, 0xff8cd8fb, 0xff98ddfd,
                0xff4fa6d5, 0xff62b5e0, 0xff74c3eb, 0xff86d2f6, 0xff3877b0, 0xff438bc0, 0xff4f9ed0, 0xff5ab1e0,
                0xff305b94, 0xff3267a1, 0xff3677ae, 0xff3a86bb, 0xff4a6986, 0xff305890, 0xff2f5f9a, 0xff3169a3,
                0xff819177, 0xff4f6c81, 0xff345889, 0xff2e548d, 0xffc1b665, 0xff8e9974, 0xff5e777e, 0xff3c5c86,
                0xffbd8b4a, 0xffbaa85f, 0xff717b6b, 0xff395372, 0xff82401c, 0xffae6a32, 0xff695944, 0xff31434f,
                0xff5e2d15, 0xff623721, 0xff2a2928, 0xff13222c, 0xff482313, 0xff3d2116, 0xff171617, 0xff091317,
                0xff391c0e, 0xff20120b, 0xff110c0a, 0xff0f0b0a, 0xff11090d, 0xff060213, 0xff050113, 0xff050113
        };

        // Round the current offset up to the next 15min period
        int currentTimeQ = (offset + 15) / 15 * 15;

        // Rounding goes to the next quarter strictly after the offset: 600 (10:00) gives 615 / 15
        // * 15 = 615, 607 also gives 615, and -1 gives 0, so a negative offset starts at midnight.
        // The flag records whether presets were added, which shifts later groups by one.
        boolean hasNightOffset = false;
        // Add additional start-of-day offsets
        if (currentTimeQ < 22 * 60) {
            // morning
            String time = formatter.format(setTimeOfDay(cal, 8, 0));
            // Presets appear only when the rounded time is before 22:00; each keeps the bare time
            // as short label while the full label adds the part of day on a second line.
            timeChoices.add(ReminderItem.timeOfDay(time + "\nmorning", 8 * 60, 0xffa27eab).setShortLabel(time));
            // noon
            time = formatter.format(setTimeOfDay(cal, 12, 0));
            timeChoices.add(ReminderItem.timeOfDay(time + "\nnoon", 12 * 60, 0xff4fa6d5).setShortLabel(time));
            // evening
            time = formatter.format(setTimeOfDay(cal, 18, 0));
            timeChoices.add(ReminderItem.timeOfDay(time + "\nevening", 18 * 60, 0xffbd8b4a).setShortLabel(time));
            // night
            time = formatter.format(setTimeOfDay(cal, 22, 0));
            timeChoices.add(ReminderItem.timeOfDay(time + "\nnight", 22 * 60, 0xff35334a).setShortLabel(time));
            hasNightOffset = true;

            // Grey out all these times which are not later than the current one
            for (ReminderItem preset : timeChoices) {
                // At this point the list holds only the four presets; any whose value is not after
                // the rounded time is shown grey with white text rather than removed.
                if (preset.getValue() > currentTimeQ) {
                    continue;
                }
                preset.setColor(0xffd0d0d0);
                preset.setTextColor(Color.WHITE);
            }
        }

        // Main block contains 15-min intervals from now/midnight to next midnight
        if (currentTimeQ < 24 * 60) {
            // Skipped once the rounded time reaches midnight: 23:50 rounds to 1440, so there are
            // no presets and no slots, only the placeholder when showTba is set.
            String time = formatter.format(setTimeOfDay(cal, currentTimeQ / 60, currentTimeQ % 60));
            // Index into the 96-entry colour table, one entry per quarter hour: 10:15 (615
            // minutes) gives 41, and 41 % 4 = 1 places it second within its hour.
            int colorIndex = currentTimeQ / 15;
            ReminderItem current = ReminderItem.timeOfDay(time, currentTimeQ, colors[colorIndex])
                    .setGroup(hasNightOffset ? 1 : 0) // Group after the preset times, if any
                    .setOffset(colorIndex % 4); // Position within the hour
            timeChoices.add(current);

            // Every later quarter up to 23:45 follows with its own colour; only the first slot is
            // given a group and offset here.
            for (int i = currentTimeQ + 15; i < 24 * 60; i += 15) {
                time = formatter.format(setTimeOfDay(cal, i / 60, i % 60));
                timeChoices.add(ReminderItem.timeOfDay(time, i, colors[i / 15]));
            }
        }

        if (showTba) {
            // Its group is one past the slots' group, which is 1 when presets were added and 0
            // otherwise.
            timeChoices.add(ReminderItem.placeholder("other", 23 * 12, 0, 0xde000000)
                    .setGroup((hasNightOffset ? 1 : 0) + 1));
        }
        ReminderItem[] options = new ReminderItem[timeChoices.size()];
        timeChoices.toArray(options);
        return options;
    }

    /**
     * @param now time to anchor the options at
     */
    private ReminderItem[] getRelativeTimeOptions(long now) {
        // Matched by index to the four minute tiles and the four hour tiles below.
        final int[] minuteColors = {0xff1e88e5, 0xff1c82df, 0xff1b7cd9, 0xff1976d2};
        final int[] hourColors = {0xff5c6bc0, 0xff5463bc, 0xff4a5bb9, 0xff3f51b5};

        Calendar cal = GregorianCalendar.getInstance();
        cal.setTimeInMillis(now);

        // Each relative tile's number is its offset in minutes, so "in 24 hr" carries 1440; short
        // labels use only non-breaking spaces, while long labels keep an ordinary space after
        // "in".
        return new ReminderItem[]{
                ReminderItem.relativeTime("in 5\u00a0min", 5, minuteColors[0]).setShortLabel("in\u00a05\u00a0min"),
                ReminderItem.relativeTime("in 15\u00a0min", 15, minuteColors[1]).setShortLabel("in\u00a015\u00a0min"),
                ReminderItem.relativeTime("in 30\u00a0min", 30, minuteColors[2]).setShortLabel("in\u00a030\u00a0min"),
                ReminderItem.relativeTime("in 45\u00a0min", 45, minuteColors[3]).setShortLabel("in\u00a045\u00a0min"),

                ReminderItem.relativeTime("in 1\u00a0hr", 60, hourColors[0]).setShortLabel("in\u00a01\u00a0hr"),
                ReminderItem.relativeTime("in 2\u00a0hr", 120, hourColors[1]).setShortLabel("in\u00a02\u00a0hr"),
                ReminderItem.relativeTime("in 3\u00a0hr", 180, hourColors[2]).setShortLabel("in\u00a03\u00a0hr"),
                ReminderItem.relativeTime("in 24\u00a0hr", 1440, hourColors[3]).setShortLabel("in\u00a024\u00a0hr"),

                ReminderItem.dayOffset("today", 0, 0xffe54922).setShortLabel("today").setGroup(0x01),
                ReminderItem.dayOffset("tomorrow", 1, 0xfff29c32).setShortLabel("tomorrow").setGroup(0x01),

                ReminderItem.customDate("on\u2026", 100, 0xff00b8d4).setGroup(0x01),
        };
    }

    @SuppressLint("StringFormatInvalid")
    private ReminderItem[] getDateOptions(long nowUtc, boolean showTba) {
        List<ReminderItem> list = new ArrayList<>(94);
        // Indexed by Calendar.MONTH, which is zero-based (January = 0), so the array needs twelve
        // entries in calendar order.
        String[] monthNames = mResources.getStringArray(R.array.months);
        String monthDayFormat = mResources.getString(R.string.short_month_day_format);
        String monthDayFormatOneLine = mResources.getString(R.string.short_month_day_format_one_line);

        // Hour, day and weekday are all read in the device's default time zone.
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTimeInMillis(nowUtc);
        // Skip today if > 23:29
        int currHours = cal.get(Calendar.HOUR_OF_DAY);
        int currMinutes = cal.get(Calendar.MINUTE);
        // From 23:30 on the list starts at tomorrow; hours and minutes were read before the move,
        // so this check sees the real time.
        if (currHours == 23 && currMinutes >= 30) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }

        int today = cal.get(Calendar.DAY_OF_MONTH);
        int dow = cal.get(Calendar.DAY_OF_WEEK);
        int wdStart = cal.getFirstDayOfWeek();
        // Position counts days from the real today, so a skipped today makes the first tile 1: at
        // 23:45 on 31 January the first tile is 1 February with position 1.
        int position = currHours == 23 && currMinutes >= 30 ? 1 : 0;

        // First month
        String monthName = monthNames[cal.get(Calendar.MONTH)];
        // This month's tiles run from today to maxDay; on the month's last day the loop below adds
        // nothing.
        int maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

        int header = 0;
        boolean weekend = dow == Calendar.SATURDAY || dow == Calendar.SUNDAY;

        // The first tile names the month; its offset is the weekday's distance from the locale's
        // first day of week: Wednesday (4) with a Monday start (2) gives (4 + 7 - 2) % 7 = 2.
        // Adding 7 keeps the result non-negative when dow is below wdStart.
        ReminderItem last = ReminderItem.dayOffset(
                String.format(monthDayFormat, monthName, today),
                position, weekend ? 0xffef1b49 : 0xff008fe5)
                .setShortLabel(String.format(monthDayFormatOneLine, monthName, today))
                .setGroup(0)
                .setOffset((dow + 7 - wdStart) % 7);
        list.add(last);

        int day = today + 1;
        // Calendar numbers Sunday 1 through Saturday 7, so dow % 7 + 1 turns Saturday (7) into
        // Sunday (1) and moves every other day up by one.
        dow = dow % 7 + 1;
        weekend = dow == Calendar.SATURDAY || dow == Calendar.SUNDAY;
        // Later days get only the day number as label, month and day as short label, and the
        // current header group.
        while (day <= maxDay) {
            last = ReminderItem.dayOffset(
                    Integer.toString(day),
                    ++position, weekend ? 0xffef1b49 : 0xff008fe5)
                    .setShortLabel(String.format(monthDayFormatOneLine, monthName, day))
                    .setGroup(header);
            list.add(last);
            ++day;
            // Increase and wrap if needed
            dow = dow % 7 + 1;
            weekend = dow == Calendar.SATURDAY || dow == Calendar.SUNDAY;
        }

        // Next month
        cal.add(Calendar.MONTH, 1);
        monthName = monthNames[cal.get(Calendar.MONTH)];
        maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        // dow and weekend already describe day 1 here, because the loop advanced them one step
        // past maxDay.
        day = 1;

        // If the month starts a new week, skip one more header
        header += dow == wdStart ? 2 : 1;

        // After group 0, a month opening on wdStart gets group 2 and any other gets 1; its first
        // tile again carries the month name and week offset.
        last = ReminderItem.dayOffset(
                String.format(monthDayFormat, monthName, day),
                ++position, weekend ? 0xffef1b49 : 0xff008fe5)
                .setShortLabel(String.format(monthDayFormatOneLine, monthName, day))
                .setGroup(header)
                .setOffset((dow + 7 - wdStart) % 7);
        list.add(last);

        ++day;
        dow = dow % 7 + 1;
        weekend = dow == Calendar.SATURDAY || dow == Calendar.SUNDAY;
        while (day <= maxDay) {
            last = ReminderItem.dayOffset(
                    Integer.toString(day),
                    ++position, weekend ? 0xffef1b49 : 0xff008fe5)
                    .setShortLabel(String.format(monthDayFormatOneLine, monthName, day))
                    .setGroup(header);
            list.add(last);
            ++day;
            // Increase and wrap if needed
            dow = dow % 7 + 1;
            weekend = dow == Calendar.SATURDAY || dow == Calendar.SUNDAY;
        }

        // Next month (.. again)
        cal.add(Calendar.MONTH, 1);
        // The third month repeats the same steps, so the list covers the rest of this month plus
        // two full months.
        monthName = monthNames[cal.get(Calendar.MONTH)];
        maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        day = 1;

        // If the month starts a new week, skip one more header
        header += dow == wdStart ? 2 : 1;

        last = ReminderItem.dayOffset(
                String.format(monthDayFormat, monthName, day),
                ++position, weekend ? 0xffef1b49 : 0xff008fe5)
                .setShortLabel(String.format(monthDayFormatOneLine, monthName, day))
                .setGroup(header)
                .setOffset((dow + 7 - wdStart) % 7);
        list.add(last);

        ++day;
        dow = dow % 7 + 1;
        weekend = dow == Calendar.SATURDAY || dow == Calendar.SUNDAY;
        // After this loop header holds the last month's group, which the placeholder below
        // follows.
        while (day <= maxDay) {
            last = ReminderItem.dayOffset(
                    Integer.toString(day),
                    ++position, weekend ? 0xffef1b49 : 0xff008fe5)
                    .setShortLabel(String.format(monthDayFormatOneLine, monthName, day))
                    .setGroup(header);
            list.add(last);
            ++day;

            // Increase and wrap if needed
            dow = dow % 7 + 1;
            weekend = dow == Calendar.SATURDAY || dow == Calendar.SUNDAY;
        }

        if (showTba) {
            list.add(ReminderItem.placeholder("later", 24 * 12 + 4, 0, 0xde000000).setGroup(header + 1));
        }
        ReminderItem[] options = new ReminderItem[list.size()];
        list.toArray(options);
        return options;
    }

    private ReminderItem[] getActionOptions() {
        // Ids are not in list order: "meet" is 0x6 yet comes before "call" (0x4) and "write"
        // (0x5), so code reading the id can't rely on position.
        return new ReminderItem[]{
                ReminderItem.action("do sth", 0x0, 0xff1e88e5),
                ReminderItem.action("buy sth", 0x1, 0xff78909c),
                ReminderItem.action("pay for\u00a0sth", 0x2, 0xfff29c32),
                ReminderItem.action("help with\u00a0sth", 0x3, 0xff4868ac),
                ReminderItem.action("meet", 0x6, 0xffe84855).setGroup(0x01),
                ReminderItem.action("call", 0x4, 0xff7eb616).setGroup(0x01),
                ReminderItem.action("write", 0x5, 0xffe37222).setGroup(0x01),
                ReminderItem.action("discuss sth", 0x7, 0xffa76531).setGroup(0x02),
                ReminderItem.action("arrange sth", 0x8, 0xff26a69a).setGroup(0x02),
                ReminderItem.action("give sth", 0x9, 0xffc14fab).setGroup(0x03),
                ReminderItem.action("get sth", 0xa, 0xff7e57c2).setGroup(0x03),
        };
    }

    @Override
    public int getColumnCount(int optionsStep) {
        // Step 100 gets 7 columns; every other step gets 4.
        if (optionsStep == 100) {
            // Step 100 returns date tiles, whose week offsets run 0 to 6, matching seven columns.
            return 7;
        }
        return 4;
    }

    /**
     * @param optionsStep target step
     * @param chosenDate  chosen date
     * @param showTba     set this if the last tile is "did not set" tile which doesn't get styled
     * @return tiles for the given step, or an empty array for an unknown step
     */
    @SuppressLint("SwitchIntDef")
    @Override
    public ReminderItem[] getTilesForStep(int optionsStep, long chosenDate, boolean showTba) {
        // Unknown steps get an empty array rather than an error; steps 84 and 148 share
        // getTimeOptions, 84 anchored at the chosen time and 148 at -1, which rounds to midnight.
        switch (optionsStep) {
            case 1:
                return getPeopleOptions();
            case 2:
                return getActionOptions();
            case 4:
                return getRelativeTimeOptions(chosenDate);
            case 84:
                // Read in the device's default zone; e.g. 14:37 gives 877 minutes, which
                // getTimeOptions rounds up to 885 (14:45).
                Calendar cal = GregorianCalendar.getInstance();
                cal.setTimeInMillis(chosenDate);

                // Minutes since midnight of the chosen time
                int minuteOffset = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);

                return getTimeOptions(minuteOffset, showTba);
            case 100:
                return getDateOptions(chosenDate, showTba);
            case 148:
                return getTimeOptions(-1, showTba);
            default:
                return new ReminderItem[0];
        }
    }
}
