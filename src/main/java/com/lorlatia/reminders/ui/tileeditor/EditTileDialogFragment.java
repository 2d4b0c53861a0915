/*
 * Builds an AlertDialog over a copy of a ReminderItem, inside a scroll view: a title field, a
 * colours component and at most one value component chosen by the tile's type. Component callbacks
 * and the time and colour pickers change the copy through setValue and the setters, and bind()
 * pushes the copy back into every component. The host activity, cast to EditTileListener on
 * attach, supplies the FlowInfo and hears how the dialog ended from one of its three buttons: the
 * copy saved, the original restored or removed, or the copy deleted.
 */
package com.lorlatia.reminders.ui.tileeditor;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.lorlatia.reminders.R;
import com.lorlatia.reminders.flow.FlowInfo;
import com.lorlatia.reminders.model.ReminderItem;
import com.lorlatia.reminders.ui.tileeditor.components.AtTimeComponent;
import com.lorlatia.reminders.ui.tileeditor.components.InDaysComponent;
import com.lorlatia.reminders.ui.tileeditor.components.InMinHrComponent;
import com.lorlatia.reminders.ui.tileeditor.components.TileColorsComponent;
import com.lorlatia.reminders.ui.tileeditor.components.TileComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits a copy of one tile: its title, colours and, for timed tiles, its value. Cancelling the
 * first edit of a new tile removes it.
 */
public class EditTileDialogFragment extends DialogFragment implements TileColorsComponent.TileColorsListener,
        InMinHrComponent.InMinHrListener, AtTimeComponent.AtTimeListener, InDaysComponent.InDaysListener {

    private EditTileListener listener;
    private ReminderItem tile;
    private EditText titleText;
    private final List<TileComponent> components = new ArrayList<>();

    /**
     * Packs the tile, the dialog title and whether this is the tile's first edit into the
     * arguments, which the fragment keeps when it is recreated.
     */
    public static EditTileDialogFragment newInstance(ReminderItem tile, String screenTitle, boolean initialEdit) {
        EditTileDialogFragment fragment = new EditTileDialogFragment();
        Bundle args = new Bundle(3);
        args.putParcelable("com.lorlatia.reminders.intent.arg.TILE", tile);
        args.putString("com.lorlatia.reminders.intent.arg.TITLE", screenTitle);
        args.putBoolean("com.lorlatia.reminders.intent.arg.INITIAL", initialEdit);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onCreateDialog already calls getFlowInfo on this, so the host must implement
        // EditTileListener or this cast throws ClassCastException.
        listener = (EditTileListener) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        ReminderItem original = args.getParcelable("com.lorlatia.reminders.intent.arg.TILE");
        // Every change goes to this copy while original stays as it came in, so Cancel can hand
        // the untouched tile back.
        tile = new ReminderItem(original);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.Theme_ThreeDo_Dialog);
        Context context = builder.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        titleText = new EditText(context);
        titleText.setText(tile.getTitle());
        root.addView(titleText);

        components.add(new TileColorsComponent(inflater, root, this));
        int type = tile.getType();
        // Types 32 and 33 share the minutes-or-hours component, which switches between them
        // through onMinHrChanged; any other type gets only the colours.
        if (type == 32 || type == 33) {
            components.add(new InMinHrComponent(inflater, root, this));
        } else if (type == 35) {
            components.add(new AtTimeComponent(inflater, root, listener.getFlowInfo(), this));
        } else if (type == 34) {
            components.add(new InDaysComponent(inflater, root, this));
        }
        bind();

        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(root);
        builder.setTitle(args.getString("com.lorlatia.reminders.intent.arg.TITLE"));
        builder.setView(scrollView);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            tile.setTitle(titleText.getText().toString());
            listener.onTileSaved(tile, false);
        });
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
            // On a tile's first edit Cancel drops the tile; otherwise the unchanged original goes
            // back with cancel set to true.
            if (args.getBoolean("com.lorlatia.reminders.intent.arg.INITIAL")) {
                listener.onTileRemoved(original);
            } else {
                listener.onTileSaved(original, true);
            }
        });
        // Delete removes the edited copy, not original.
        builder.setNeutralButton(R.string.tileedit_delete, (dialog, which) -> listener.onTileRemoved(tile));
        // Only the buttons close it, so the host always hears how it ended
        setCancelable(false);
        return builder.create();
    }

    private void bind() {
        for (TileComponent component : components) {
            component.bind(tile);
        }
    }

    /**
     * A new value gives the tile the title that tells it.
     */
    private void setValue(int type, int value) {
        // A repeated value leaves the title alone, so a title the user typed survives a component
        // reporting the same value again.
        if (type == tile.getType() && value == tile.getValue()) {
            return;
        }
        tile.setType(type);
        tile.setValue(value);
        // Any new type or value replaces the title with FlowInfo's description of it.
        titleText.setText(listener.getFlowInfo().getTimeDescription(type, value, true));
    }

    public void onColorSelected(int dialogId, int color) {
        // Dialog id 0 is the one onColorPickRequested opens for the tile colour; any other id sets
        // the text colour.
        if (dialogId == 0) {
            tile.setColor(color);
        } else {
            tile.setTextColor(color);
        }
        bind();
    }

    /**
     * @param value the minute of the day picked for an "at" tile; its day stays
     */
    public void onValueChosen(int value) {
        // Keeps the whole days of the value and swaps in the picked minute: a value of 3180 (two
        // days plus 300) with 540 picked becomes 2880 + 540 = 3420. The picker is not one of the
        // components, so bind() then shows the new value in them.
        setValue(tile.getType(), tile.getValue() / 1440 * 1440 + value);
        bind();
    }

    @Override
    public void onColorPickRequested(int colorType) {
        // The picker answers the host activity, which hands the colour back here
        ColorPickerDialog.newBuilder()
                .setDialogId(colorType)
                .setColor(colorType == 0 ? tile.getColor() : tile.getTextColor())
                .show(getActivity());
    }

    @Override
    public void onMinHrChanged(int value, boolean hours) {
        // The unit picks the type, 33 for hours and 32 for minutes, so switching units changes the
        // tile's type as well as its value.
        setValue(hours ? 33 : 32, value);
    }

    @Override
    public void onTimeChanged(int minuteOfDayAndDay) {
        setValue(tile.getType(), minuteOfDayAndDay);
    }

    @Override
    public void onAtValueClicked() {
        // The picker opens at the value's minute of the day: 3180 % 1440 = 300, shown as 5:00, in
        // the device's 12 or 24 hour format.
        int minute = tile.getValue() % 1440;
        new TimePickerDialog(getContext(), (view, hour, minutes) -> onValueChosen(hour * 60 + minutes),
                minute / 60, minute % 60, DateFormat.is24HourFormat(getContext())).show();
    }

    @Override
    public void onInDaysChanged(int dayCode) {
        setValue(tile.getType(), dayCode);
    }

    public interface EditTileListener {

        void onTileSaved(ReminderItem tile, boolean cancel);

        void onTileRemoved(ReminderItem tile);

        FlowInfo getFlowInfo();
    }
}
