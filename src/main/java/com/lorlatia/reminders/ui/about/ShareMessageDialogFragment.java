/*
 * Shows an editable share message in a dialog and hands the final text to the hosting context
 * through ShareMessageListener. newInstance stores the suggested text in the arguments, and
 * onAttach captures the host as the listener. onCreateDialog inflates the input and applies text
 * metrics. On first creation only, it fills in the text, pre-selects the part before the link and
 * asks for the keyboard.
 */
package com.lorlatia.reminders.ui.about;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lorlatia.aligned.TextAligner;
import com.lorlatia.reminders.R;

public class ShareMessageDialogFragment extends DialogFragment {

    /**
     * Argument key; arguments survive fragment recreation, so the suggestion is not lost when the
     * dialog is rebuilt.
     */
    private static final String ARG_TEXT_TO_SHARE = "com.lorlatia.reminders.intent.extra.SHARE_MESSAGE";

    private Context mContext;
    private ShareMessageListener mListener;

    public interface ShareMessageListener {
        void onShare(String text);
        void onDiscard();
    }

    public static ShareMessageDialogFragment newInstance(String textToShare) {
        ShareMessageDialogFragment fragment = new ShareMessageDialogFragment();
        // Capacity 1 because only the share text is stored.
        Bundle args = new Bundle(1);
        args.putString(ARG_TEXT_TO_SHARE, textToShare);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mListener = (ShareMessageListener) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.Theme_ThreeDo_Dialog_Alert);
        View popup = LayoutInflater.from(builder.getContext()).inflate(R.layout.dialog_share_message, null);
        popup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final EditText input = popup.findViewById(R.id.input);
        int leadingMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.titleLeading);
        // Four baseline steps, truncated to whole pixels; a baselineStep of 4.5px gives 18.
        int baselineStep = (int) (4 * mContext.getResources().getDimension(R.dimen.baselineStep));
        TextAligner.applyMetrics(input, leadingMargin, leadingMargin, baselineStep);

        // On recreation the dialog restores the user's edited text itself, and setting the
        // suggestion again would overwrite those edits.
        if (savedInstanceState == null) {
            // Only set the text on first creation
            Bundle args = getArguments();
            if (args != null) {
                // Falls back to the bare link when the key is absent; the link then sits at index
                // 0, so nothing is pre-selected.
                String suggestedText = args.getString(ARG_TEXT_TO_SHARE, "https://listapp.example");
                input.setText(suggestedText);
                // Pre-select the message part that precedes the link
                final int selectionEnd = suggestedText.indexOf("https://listapp.example") - 1;
                if (selectionEnd >= 0) {
                    input.setSelection(0, selectionEnd);
                }
                // Focus and show keyboard when view is attached
                input.post(new Runnable() {
                    @Override
                    public void run() {
                        input.requestFocus();
                        InputMethodManager imm =
                                (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                });
            }
        }

        return builder.setView(popup)
                .setTitle(R.string.share)
                .setPositiveButton(R.string.share, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Surrounding whitespace is trimmed; an empty result is still passed on.
                        mListener.onShare(input.getText().toString().trim());
                    }
                })
                .setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Discarding only notifies the host; cancel then closes the dialog.
                        mListener.onDiscard();
                        dialog.cancel();
                    }
                })
                .create();
    }
}
