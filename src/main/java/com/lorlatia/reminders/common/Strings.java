package com.lorlatia.reminders.common;

import android.content.Context;

import com.lorlatia.reminders.R;

import java.util.Arrays;
import java.util.List;

/**
 * The store's product ids and their titles
 */
public final class Strings {

    /**
     * In the order of the purchase tiles; the last one only gives the full price of Pro
     */
    public static final List<String> SKUS = Arrays.asList("reminders.early.minimal", "reminders.early.yearofpro",
            "reminders.early.pro", "reminders.early.everything", "reminders.early.superbacker", "reminders.pro");

    private static final int[] TITLES = {R.string.tier_everybit, R.string.tier_yearofpro, R.string.tier_pro,
            R.string.tier_everything, R.string.tier_superbacker, R.string.tier_pro};

    /**
     * @return the title of a product, or the id itself if it isn't known
     */
    public static String getSkuTitle(Context context, String sku) {
        int idx = SKUS.indexOf(sku);
        return idx == -1 ? sku : context.getString(TITLES[idx]);
    }
}
