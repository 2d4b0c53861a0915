package com.lorlatia.reminders.flow;

import android.content.Context;
import android.text.format.DateFormat;

import com.lorlatia.reminders.R;
import com.lorlatia.reminders.model.tiles.TileLayout;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Names and formats for the tiles of the reminder flow.
 */
public class FlowInfo {

    /**
     * Colours a new tile gets one of.
     */
    public static final int[] TILE_COLORS = {
            0xff1e88e5, 0xffe84855, 0xff7eb616, 0xffa76531, 0xfff29c32, 0xff4868ac,
            0xff00b8d4, 0xffe37222, 0xffc14fab, 0xff7e57c2, 0xff26a69a, 0xff78909c
    };

    private final Context context;
    private final int dayStartMinute;

    public FlowInfo(Context context, int dayStartMinute) {
        this.context = context;
        this.dayStartMinute = dayStartMinute;
    }

    public static String getScreenTitle(TileLayout layout, Context context) {
        switch (layout.getScreen()) {
            case 1:
                return context.getString(R.string.prompt_who);
            case 2:
                return context.getString(R.string.prompt_what);
            default:
                return context.getString(R.string.prompt_when);
        }
    }

    /**
     * Minute of the day at which the user's day starts.
     */
    public int getDayStartMinute() {
        return dayStartMinute;
    }

    public void formatTime(StringBuilder builder, int minuteOfDay) {
        Calendar cal = new GregorianCalendar(2018, 1, 1, minuteOfDay / 60, minuteOfDay % 60);
        builder.append(DateFormat.getTimeFormat(context).format(cal.getTime()));
    }

    /**
     * Title for a timed tile of the given type and value.
     *
     * @param forTile whether it goes on a tile, where number and unit must not break apart
     */
    public String getTimeDescription(int type, int value, boolean forTile) {
        String space = forTile ? "\u00a0" : " ";
        switch (type) {
            case 32:
                return "in " + value + space + "min";
            case 33:
                return "in " + value + space + "hr";
            case 34:
                return getDayDescription(value, 65529, space);
            case 35:
                StringBuilder builder = new StringBuilder();
                formatTime(builder, value % 1440);
                // Day code 44, the next time the clock shows it, needs no day
                if (value / 1440 != 44) {
                    builder.append('\n').append(getDayDescription(value / 1440, 37, space));
                }
                return builder.toString();
            case 47:
                return "on\u2026";
            default:
                return "";
        }
    }

    /**
     * Day codes: 0 today, 1 tomorrow, the seven from firstWeekday the next of each weekday, others
     * a number of days; with weekdays from 37 (at-time tiles) code 31 is a month.
     */
    private String getDayDescription(int code, int firstWeekday, String space) {
        if (code == 0) {
            return "today";
        } else if (code == 1) {
            return "tomorrow";
        } else if (code == 31 && firstWeekday == 37) {
            return "in a" + space + "month";
        } else if (code >= firstWeekday) {
            return "next " + context.getResources().getStringArray(R.array.tileedit_weekdays)[code - firstWeekday];
        }
        return "in " + code + space + "days";
    }
}
