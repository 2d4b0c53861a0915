/*
 * Feeds a RecyclerView from a list of timed items, building a header or reminder row for each item
 * type and passing the action listener to reminder rows. The fonts are loaded once, when the first
 * view holder is created, and every row shares them. A new list is applied through a DiffUtil pass
 * that matches items by time and compares them with equals. Item times also serve as stable ids,
 * so rows keep their identity across updates.
 */
package com.lorlatia.reminders.ui.list.components;

import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lorlatia.reminders.R;
import com.lorlatia.reminders.model.item.ReminderItem;
import com.lorlatia.reminders.model.item.TimedItem;
import com.lorlatia.reminders.model.item.TimedLabel;

import java.util.List;

public class ReminderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<TimedItem> items;
    private Typeface regularFont;
    private Typeface boldFont;
    private AdapterActionListener listener;

    public ReminderAdapter(AdapterActionListener listener) {
        this.listener = listener;
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        // A null list, as before the first setItems call, shows zero rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Both fonts are fetched only on the first call, and the null check on the regular font
        // guards both loads.
        if (regularFont == null) {
            regularFont = ResourcesCompat.getFont(parent.getContext(), R.font.tex_gyro_heros_regular);
            boldFont = ResourcesCompat.getFont(parent.getContext(), R.font.tex_gyro_heros_bold);
        }

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Items of type 1 get a header row with the bold font, and every other type gets a
        // reminder row with the regular font.
        if (viewType == 1) {
            return new HeaderViewHolder(inflater.inflate(R.layout.item_header, parent, false), boldFont);
        }
        return new ReminderViewHolder(inflater.inflate(R.layout.item_reminder, parent, false), regularFont, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TimedItem item = items.get(position);
        // The casts rely on header holders being built only for TimedLabel items and reminder
        // holders only for ReminderItem items, through the type match between getItemViewType and
        // onCreateViewHolder.
        if (holder instanceof ReminderViewHolder) {
            ((ReminderViewHolder) holder).bind((ReminderItem) item);
        } else if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).setTitle(((TimedLabel) item).getLabel());
        }
    }

    public void setItems(List<TimedItem> newItems) {
        List<TimedItem> oldItems = this.items;
        items = newItems;

        // Without both lists there is nothing to diff, so the whole list is redrawn. The field is
        // swapped before notifying, so rebinds read the new list.
        if (oldItems == null || newItems == null) {
            notifyDataSetChanged();
        } else {
            // Passing false turns off move detection, so a reordered item appears as a removal
            // plus an insertion.
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffCallback(oldItems, newItems), false);
            result.dispatchUpdatesTo(this);
        }
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getTime();
    }

    public interface AdapterActionListener extends ReminderViewHolder.ReminderActionListener {
    }

    private static class DiffCallback extends DiffUtil.Callback {
        private List<TimedItem> oldItems;
        private List<TimedItem> newItems;

        private DiffCallback(List<TimedItem> oldItems, List<TimedItem> newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        @Override
        public int getOldListSize() {
            return oldItems.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            TimedItem oldItem = oldItems.get(oldItemPosition);
            TimedItem newItem = newItems.get(newItemPosition);
            return oldItem.getTime() == newItem.getTime();
        }

        @Override
        public int getNewListSize() {
            return newItems.size();
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            TimedItem oldItem = oldItems.get(oldItemPosition);
            TimedItem newItem = newItems.get(newItemPosition);
            return newItem.equals(oldItem);
        }
    }
}
