/*
 * Asks the user to confirm revoking privacy consent and reports the choice to the hosting context,
 * which must implement RevokeConsentListener. The context and listener are captured in onAttach,
 * which the fragment lifecycle runs before onCreateDialog builds the two-button dialog.
 */
package com.lorlatia.reminders.ui.about;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.lorlatia.reminders.R;

public class RevokeConsentDialogFragment extends DialogFragment {

    public interface RevokeConsentListener {
        void onConsentRevoked();

        void onConsentKept();
    }

    private Context mContext;
    private RevokeConsentListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The cast throws ClassCastException if the host does not implement the listener, so this
        // dialog works only from such a host.
        mListener = (RevokeConsentListener) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(mContext)
                .setTitle(R.string.dialog_revoke_consent_title)
                .setMessage(R.string.dialog_revoke_consent_message)
                .setPositiveButton(R.string.privacy_consent_btn_off, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // AlertDialog closes itself after a button click, so confirming needs no
                        // explicit dismiss.
                        mListener.onConsentRevoked();
                    }
                })
                .setNegativeButton(R.string.keep_enabled, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.onConsentKept();
                        dialog.cancel();
                    }
                })
                .create();
    }
}
