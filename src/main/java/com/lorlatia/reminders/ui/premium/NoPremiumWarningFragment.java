/*
 * Warns that Pro status looks expired and offers a buy button that calls the host's openBuyTheApp.
 * onCreateView raises the activity's toolbar and fills the copy container through FaqBuilder with
 * fixed text. It also makes the info link open a feedback email.
 */
package com.lorlatia.reminders.ui.premium;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import android.support.v4.app.Fragment;

import butterknife.ButterKnife;

import com.lorlatia.reminders.R;
import com.lorlatia.reminders.ui.common.ViewUtils;
import com.lorlatia.reminders.ui.purchase.FaqBuilder;

/**
 * Simple UI element explaining the actions the user has to do to restore the lost functionality
 */
public class NoPremiumWarningFragment extends Fragment {

    LinearLayout mParagraphCopy;
    Button mCtaBtn;
    TextView mInfoCopy;

    /**
     * Pixel size set by the binding from a dimension resource and used as the toolbar's
     * translationZ.
     */
    int mToolbarElevation;

    private Callbacks listener;

    public static NoPremiumWarningFragment newInstance() {
        return new NoPremiumWarningFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement Callbacks, otherwise this cast throws.
        listener = (Callbacks) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView rootView = (ScrollView) inflater.inflate(R.layout.fragment_no_premium_warn, container, false);
        // Binding also sets mToolbarElevation, so it must precede raising the toolbar. The
        // activity needs a view with id toolbar, or that call throws a NullPointerException.
        ButterKnife.bind(this, rootView);

        // Set toolbar elevation
        getActivity().findViewById(R.id.toolbar).setTranslationZ(mToolbarElevation);

        // Content copy is built programmatically
        FaqBuilder paragraphBuilder = new FaqBuilder(mParagraphCopy, null, Typeface.DEFAULT, Typeface.DEFAULT);
        // The container is emptied after the builder takes it but before any text is added, so
        // only the paragraphs below end up in it.
        mParagraphCopy.removeAllViews();

        // Buy the app CTA
        mCtaBtn.setOnClickListener(v -> listener.openBuyTheApp());

        // Build user-facing info
        paragraphBuilder.addText("You’ve just created a reminder using custom tiles, but your Pro status looks expired.");
        paragraphBuilder.addText("This could only mean two things:");
        paragraphBuilder.addBullets(
                "either it’s past time to update the app",
                "or you were trying to get Pro features without paying \uD83D\uDE42"
        );
        paragraphBuilder.addText("In either case, your reminder is saved and will fire, " +
                "and custom tiles are now disabled. To keep using them legitimately, please buy the app.");

        // Problem with this info
        ViewUtils.setLinkifiedText(mInfoCopy, new EmailLinkListener(this, "Problem with purchases"));

        return rootView;
    }

    public interface Callbacks {
        void openBuyTheApp();
    }
}
