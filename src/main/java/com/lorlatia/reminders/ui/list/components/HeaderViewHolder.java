/*
 * Holds a header row's title view and applies the given typeface once when it is built, so binding
 * later only changes the text.
 */
package com.lorlatia.reminders.ui.list.components;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorlatia.reminders.R;

public class HeaderViewHolder extends RecyclerView.ViewHolder {

    private final TextView titleView;

    HeaderViewHolder(View itemView, Typeface tf) {
        super(itemView);
        titleView = itemView.findViewById(R.id.title);
        titleView.setTypeface(tf);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
