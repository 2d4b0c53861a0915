/*
 * Shows an alert dialog with one text field and an Apply button that hands the trimmed text to the
 * attaching context, which must implement OnPromoCodeListener. onAttach stores the context before
 * onCreateDialog uses it for the builder theme and resources. There is no cancel button, and
 * dismissing without Apply calls no listener method.
 */
package com.lorlatia.reminders.ui.purchase;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lorlatia.aligned.TextAligner;
import com.lorlatia.reminders.R;

/**
 * Simple dialog for providing promo code
 */
public class PromoCodeDialog extends DialogFragment {

    private Context context;
    private OnPromoCodeListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Throws ClassCastException at attach time if the host does not implement
        // OnPromoCodeListener, rather than failing later when Apply is tapped.
        listener = (OnPromoCodeListener) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_ThreeDo_Dialog_Alert);
        LayoutInflater inflater = LayoutInflater.from(builder.getContext());
        // The view is inflated with no parent, so the XML layout params are dropped; they are set
        // here to fill the width and wrap the height.
        View content = inflater.inflate(R.layout.dialog_promo_code, null);
        content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final EditText input = content.findViewById(R.id.input);

        Resources res = context.getResources();
        int leading = res.getDimensionPixelOffset(R.dimen.titleLeading);
        // The same titleLeading offset is passed twice; the last argument is four baseline steps
        // truncated to int, e.g. a 4.5 px step gives 18.
        TextAligner.applyMetrics(input, leading, leading, (int) (4 * res.getDimension(R.dimen.baselineStep)));

        builder.setView(content)
                .setTitle(R.string.use_promo_code)
                .setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onApply(input.getText().toString().trim());
                    }
                })
        ;

        return builder.create();
    }

    /**
     * Listener for promo code dialog
     */
    public interface OnPromoCodeListener {

        /**
         * Called when promo code is entered and "Apply" button is tapped.
         * @param promoCode the entered promo code (with surrounding whitespace trimmed)
         */
        void onApply(String promoCode);
    }
}
