/*
 * A small dialog for picking the number of grid columns, with minus and plus buttons and a live
 * count. Each change goes straight to the host activity through ColumnCountListener, and this
 * includes the first value set when the dialog is built. The host must implement that interface.
 * The count starts from the fragment arguments, comes back from saved state after recreation, and
 * stays between 1 and 15.
 */
package com.lorlatia.reminders.ui.tileeditor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import android.support.v7.app.AlertDialog;
import android.support.v4.app.DialogFragment;

import butterknife.ButterKnife;

import com.lorlatia.reminders.R;

public class ScreenSettingsDialogFragment extends DialogFragment {

    /**
     * Taken from the attached context, so it is set before onCreateDialog runs.
     */
    private ColumnCountListener mListener;
    private Context mContext;
    /**
     * The current count; it is written to saved state so a rotated dialog keeps the value the user
     * reached.
     */
    private int mColumns;

    /**
     * These three views are filled in by the generated binding during onCreateDialog.
     */
    TextView mColumnsCount;
    View mColumnsDecBtn;
    View mColumnsIncBtn;

    /**
     * The starting count travels in the arguments under the same key that onSaveInstanceState
     * uses.
     */
    public static ScreenSettingsDialogFragment newInstance(int columns) {
        ScreenSettingsDialogFragment fragment = new ScreenSettingsDialogFragment();
        Bundle args = new Bundle(1);
        args.putInt("com.lorlatia.reminders.intent.arg.COUNT", columns);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint ("SetTextI18n")
    private void setColumns(int columns) {
        mColumns = columns;
        mColumnsDecBtn.setEnabled(columns > 1);
        mColumnsIncBtn.setEnabled(columns < 15);
        mColumnsCount.setText(Integer.toString(columns));
        mListener.onColumnCountChanged(columns);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The cast throws ClassCastException if the host activity does not implement
        // ColumnCountListener.
        mListener = (ColumnCountListener) context;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the live count, not the original argument.
        outState.putInt("com.lorlatia.reminders.intent.arg.COUNT", mColumns);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the context from onAttach, which the lifecycle supplies before the dialog is
        // created.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.Theme_ThreeDo_Dialog);
        View v = LayoutInflater.from(builder.getContext()).inflate(R.layout.dialog_screen_settings, null);

        // Fills the three view fields from the inflated layout; the click handlers below depend on
        // them.
        ButterKnife.bind(this, v);

        mColumnsDecBtn.setOnClickListener(button -> setColumns(mColumns - 1));
        // Each click reads the current count, so repeated clicks build on each other.
        mColumnsIncBtn.setOnClickListener(button -> setColumns(mColumns + 1));

        // Take the value from the arguments, or from the saved state when restoring
        setColumns(savedInstanceState == null ?
                getArguments().getInt("com.lorlatia.reminders.intent.arg.COUNT", 4) :
                savedInstanceState.getInt("com.lorlatia.reminders.intent.arg.COUNT", 4));

        // If the argument or saved key is missing, the count falls back to 4.
        builder.setView(v);
        // Close only dismisses the dialog, because every change has already been reported while
        // the user clicked.
        builder.setPositiveButton(R.string.close, (dialog, which) -> dialog.dismiss());

        return builder.create();
    }

    /**
     * Calling activity must implement this
     */
    public interface ColumnCountListener {

        /**
         * Invoked whenever the column count is changed
         *
         * @param columnCount new column count
         */
        void onColumnCountChanged(int columnCount);
    }
}
