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

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.lorlatia.reminders.R;
import com.lorlatia.reminders.ui.common.LinkHelper;
import com.lorlatia.reminders.ui.common.ParagraphBuilder;

/**
 * Simple UI element explaining the actions the user has to do to restore the lost functionality
 */
public class NoPremiumWarningFragment extends Fragment {

    LinearLayout mParagraphCopy;
    Button mCtaBtn;
    TextView mInfoCopy;

    /**
     * Pixel size read from a dimension resource by the binding class.
     */
    int mToolbarElevation;

    private Callbacks listener;

    public static NoPremiumWarningFragment newInstance() {
        return new NoPremiumWarningFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement Callbacks, or this cast throws.
        listener = (Callbacks) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView rootView = (ScrollView) inflater.inflate(R.layout.fragment_no_premium_warn, container, false);
        ButterKnife.bind(this, rootView);

        // Set toolbar elevation
        g().findViewById(R.id.toolbar).setTranslationZ(mToolbarElevation);

        // Content copy is built programmatically
        ParagraphBuilder paragraphBuilder = new ParagraphBuilder(mParagraphCopy, null, Typeface.DEFAULT, Typeface.DEFAULT);
        // The container is cleared first, so views built on an earlier creation are not added
        // twice.
        paragraphBuilder.reset();

        // Buy the app CTA
        mCtaBtn.setOnClickListener(v -> listener.openBuyTheApp());

        // Build user-facing info
        paragraphBuilder.addParagraph("You’ve just created a reminder using custom tiles, but your Pro status looks expired.");
        paragraphBuilder.addParagraph("This could only mean two things:");
        paragraphBuilder.addList(
                "either it’s past time to update the app",
                "or you were trying to get Pro features without paying \uD83D\uDE42"
        );
        paragraphBuilder.addParagraph("In either case, your reminder is saved and will fire, " +
                "and custom tiles are now disabled. To keep using them legitimately, please buy the app.");

        // Problem with this info
        LinkHelper.setOnLinkClickListener(mInfoCopy, new InfoCopyClickListener(this));

        return rootView;
    }

    public interface Callbacks {
        void openBuyTheApp();
    }
}
