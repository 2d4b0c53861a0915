/*
 * Shows the purchase tiles, their prices and a FAQ. onCreateView binds and styles the views, tags
 * each tile with its SKU, and calls loadProducts, which waits on the host's runWhenReady and
 * queries details for Strings.SKUS. The first good response hides the loader and builds the FAQ
 * with FaqBuilder, restoring its saved state. Every good response refreshes prices, skus and
 * tile alignment; a failed one shows the error view, and its retry button runs loadProducts again.
 * The more-options button reveals the second tile row through a shared ChangeBounds transition and
 * shifts the FAQ so that it seems to stay put.
 */
package com.lorlatia.reminders.ui.premium;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.transition.ChangeBounds;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.view.animation.FastOutSlowInInterpolator;

import butterknife.ButterKnife;

import com.lorlatia.reminders.R;
import com.lorlatia.reminders.billing.BillingManager;
import com.lorlatia.reminders.common.Analytics;
import com.lorlatia.reminders.common.Strings;
import com.lorlatia.reminders.ui.common.ViewUtils;
import com.lorlatia.reminders.ui.purchase.FaqBuilder;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

public class PurchaseOptionsFragment extends Fragment {

    /**
     * Callbacks
     */
    public interface Host {
        /**
         * Run an operation on the billing manager once it's ready
         *
         * @param op callback (will be run when billing is ready)
         */
        void runWhenReady(android.arch.core.util.Function<BillingManager, Void> op);
    }


    /**
     * Cast from the context in onAttach. PremiumFlowActivity implements it.
     */
    Host host;
    Analytics analytics;

    /**
     * Values of getSku() for each details entry, in Strings.SKUS order. Set to null whenever a response
     * fails any check in updateSkus.
     */
    String[] skus;

    ScrollView scrollView;
    TextView mTitle;
    ViewGroup mContent;
    ViewGroup mTileRowOne;
    ViewGroup mTileRowTwo;
    /**
     * Index i in mTiles matches index i in Strings.SKUS and in mPriceLabels; bindTileClicks and
     * the price loop both rely on this.
     */
    ViewGroup[] mTiles;
    TextView[] mPriceLabels;
    TextView mDealsText;

    TextView mFaqTitle;

    View mLoading;
    View mError;
    View mMoreOptionsBtn;
    View mSpacer;
    TextView mErrorText;
    Button mRetryBtn;

    /**
     * Pixel value used to elevate the toolbar and as the offset when scrolling to the FAQ title.
     */
    int mToolbarElevation;

    /**
     * True once the loader has given way to the offers and the FAQ. Written to the bundle in onSaveInstanceState and
     * read back in onCreateView.
     */
    boolean itemsDisplayed;

    /**
     * Kept from onCreateView because buildFaq runs later, from the billing callback, and needs it
     * to restore the FAQ.
     */
    private Bundle savedState;
    /**
     * Null until buildFaq runs, which is why onSaveInstanceState checks it before saving.
     */
    private FaqBuilder renderer;
    Typeface mTypefaceRegular;
    Typeface mTypefaceBold;
    /**
     * One instance is shared by expandTiles and the FaqBuilder, so both animate with a 250
     * ms ChangeBounds using transitionInterpolator.
     */
    private Transition tileTransition;

    Interpolator transitionInterpolator = new FastOutSlowInInterpolator();

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.host = (Host) activity;
        this.analytics = Analytics.getInstanceAndInit(activity, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        scrollView = (ScrollView) inflater.inflate(R.layout.fragment_purchase_options, container, false);
        // The bound views are used right below, so binding must come first.
        ButterKnife.bind(this, scrollView);

        // Match the toolbar visual elevation to the one in the activity
        ViewUtils.elevateOnScrollView(getActivity().findViewById(R.id.toolbar), scrollView, mToolbarElevation);

        // Set some typefaces
        mTitle.setTypeface(mTypefaceBold);
        mFaqTitle.setTypeface(mTypefaceBold);

        // A null outline provider means the view casts no elevation shadow. applyTypefaces does
        // the same to each tile.
        mTileRowOne.setOutlineProvider(null);
        applyTypefaces();
        // Needs at least as many Strings.SKUS entries as tiles, or get(i) throws.
        bindTileClicks();

        // This is used both in expanding tiles and in transitioning from loading state to offers
        tileTransition = new ChangeBounds().setDuration(250).setInterpolator(transitionInterpolator);

        mMoreOptionsBtn.setOnClickListener(v -> expandTiles());
        mRetryBtn.setOnClickListener(v -> loadProducts());
        // The scroll target is the title's top minus mToolbarElevation. Example: top 900 and
        // elevation 8 give a scroll to 892.
        mFaqTitle.setOnClickListener(v -> {
            // Smooth-scroll to the header
            scrollView.smoothScrollTo(0, mFaqTitle.getTop() - mToolbarElevation);
        });

        // If we previously switched from loader to products, we need to restore the products
        savedState = savedInstanceState;
        // When this restores as true, the offers and the FAQ are shown again here, and the
        // one-time block in loadProducts is skipped.
        if (savedInstanceState != null) {
            itemsDisplayed = savedInstanceState.getBoolean("com.lorlatia.reminders.state.EXTRA_ITEMS_DISPLAYED");
        }
        if (itemsDisplayed) {
            mLoading.setVisibility(View.GONE);
            mSpacer.setVisibility(View.GONE);
            buildFaq();
        }

        analytics.setCurrentScreen(getActivity(), "Purchases");
        // Runs on every view creation, so a recreated view queries the details again.
        loadProducts();

        return scrollView;
    }

    /**
     * Attach click listeners to the tiles, tagging each tile with its corresponding product ID
     */
    private void bindTileClicks() {
        // One listener serves all tiles and tells them apart by the SKU tag set below.
        TileClickListener clickListener = new TileClickListener(this);

        for (int i = 0, sz = mTiles.length; i < sz; i++) {
            ViewGroup tile = mTiles[i];
            // Set each tile's corresponding product ID as tag, so that on click we could launch corresponding purchase process
            tile.setTag(Strings.SKUS.get(i));
            tile.setOnClickListener(clickListener);
        }
    }

    /**
     * Retrieve SKU details. If this is first time, render the FAQ and align the tiles. On every call, refresh the
     * price labels.
     */
    public void loadProducts() {
        // The body runs at once if billing is ready, otherwise later from the host's onReady. The
        // query asks for "inapp" details of every SKU in Strings.SKUS.
        host.runWhenReady((billing) -> {
            billing.querySkuDetails("inapp", Strings.SKUS, (responseCode, skuDetailsList) -> {
                // 0: OK
                if (responseCode == 0 && skuDetailsList != null) {
                    mError.setVisibility(View.GONE);

                    // If we switched to purchase options earlier, we now need to render them. This runs only once.
                    if (!itemsDisplayed) {
                        // Set first, so the block runs only once until the error branch resets it.
                        itemsDisplayed = true;

                        // Show the actual purchase stuff, and append the FAQ
                        mLoading.setVisibility(View.GONE);
                        mSpacer.setVisibility(View.GONE);
                        buildFaq();
                    }

                    // Runs before the labels are filled and does not affect them.
                    updateSkus(skuDetailsList);
                    for (SkuDetails skuDetails : skuDetailsList) {
                        // Entries whose getSku() is not in Strings.SKUS give -1 and are skipped. Labels
                        // for SKUs missing from the response keep their old text.
                        int idx = Strings.SKUS.indexOf(skuDetails.getSku());
                        if (idx != -1) {
                            mPriceLabels[idx].setText(skuDetails.getPrice());
                        }
                    }

                    // Align tiles
                    if (mTileRowTwo.getVisibility() != View.VISIBLE) {
                        // Runs only while the second row is hidden, that is, before expandTiles,
                        // which sets tile heights itself.
                        alignTiles();
                    }

                } else {
                    // After this, the error view stays up until a retry through mRetryBtn succeeds.
                    itemsDisplayed = false; // on retry we'll need to show them again
                    mLoading.setVisibility(View.GONE);
                    mError.setVisibility(View.VISIBLE);
                }
            });
            return null;
        });
    }

    //<editor-fold desc="UI State management">

    /**
     * Build a faq and attach to the content of the scroll view
     */
    private void buildFaq() {
        // The builder appends the FAQ to mContent, with the shared tileTransition and both
        // typefaces.
        renderer = new FaqBuilder(mContent, tileTransition, mTypefaceRegular, mTypefaceBold);
        //<editor-fold desc="FAQ copy">
        renderer.addQuestion("Why buy now?");
        renderer.addText("This is the final chance to get upcoming Pro and cloud features at discounted price. By the end of January these deals will be gone.");
        renderer.addQuestion("What is Pro?");
        renderer.addText("Pro is an extended set of features that will fully unlock the app\u2019s potential. It will let you:");
        renderer.addBullets(
                "customize who/what options \u2014 add your own tiles, change their position and colors, and even add photos",
                "completely customize the flow: go beyond the who/what/when with your own screens",
                "set up repeating reminders",
                "save to Google Calendar",
                "and more!");
        renderer.addText("At the moment, essential tile customization options are already available. The rest of Pro features are still in development and will be released over the next few months.");
        renderer.addQuestion("What is \u2018cloud\u2019?");
        renderer.addText("That will be even more features, such as online sync, family access, and Web UI (cloud-based, hence the name). These will start arriving in early 2019 and will be offered as a subscription.");
        renderer.addText("Only for a limited time you can buy the \u201cEverything for lifetime\u201d deal and unlock cloud features forever for a single upfront fee. The cost is equal to paying for 2.5 years of subscription, after which it\u2019s on the house.");
        renderer.addText("When a subscription is active, Pro features are unlocked as well.");
        renderer.addQuestion("That\u2019s some steep pricing! How come?");
        renderer.addText("To think of it, it\u2019s not! The cost of subscription is comparable to other productivity apps of this quality. And while many similar apps are becoming subscription-only, Three.do still offers a one-time purchase option.");
        renderer.addText("Sure, the price may seem high compared to other apps in the store. But look how many of those free-to-play or even $0.99\u20134.99 apps are either low-effort or tricking you into spending more. Three.do does nothing like that. It is an original app that tries to be helpful, not suck you in. It doesn\u2019t sell your data or show you ads. It is not backed by a big greedy company who wants to get into your pocket, but a passionate independent developer who relies only on your support to keep on working.");
        renderer.addQuestion("How much will the subscription cost?");
        renderer.addText("The subscription will cost $3/mo or $30/yr. This will go towards server costs and growing the team.");
        renderer.addText("If you buy Pro now, you\u2019ll also get a 33% discount for lifetime \u2014 so only $2/mo or $20/yr for you.");
        renderer.addText("If you only need customization but not the online sync etc., there\u2019s no need for you to buy a subscription.");
        renderer.addQuestion("What happens when I buy?");
        renderer.addText("You\u2019ll be asked to create a Three.do account. Your purchases will be linked to that account so that you can use unlocked features on all your devices.");
        renderer.addQuestion("If I switch to iOS, will I have to buy Pro again?");
        renderer.addText("Absolutely not! All your purchases will be linked to your Three.do account and can be used on all supported devices.");
        renderer.addQuestion("If something happens to the app, will I lose my purchases?");
        renderer.addText("After you create a Three.do account, your purchases will be linked to that and not Google Play. So even if the app is removed from the store (which sadly happens more and more to indie developers these days), your premium status will be retained.");
        renderer.addQuestion("What is the \u201cI \u2764 Three.do\u201d deal?");
        renderer.addText("It\u2019s a Kickstarter-style deal for true heroes. One person has bought it so far.");
        renderer.addText("If you buy this deal, not only will you boost Three.do development like a rocket. You\u2019ll also get a permanent spot in the Special Thanks section, with your name and a link of your choice. The link can be for your website, social, or a personal project, so it\u2019s a great promotion opportunity for you, too!");
        renderer.addText("Needless to say, you get all features for lifetime, and my eternal gratitude.");
        // A note, not a question, so it has no entry in analyticsQuestions.
        renderer.addNote("Important:");
        renderer.addText(ViewUtils.makeLinksClickable(getText(R.string.faq_commercial_sponsorship_copy),
                new EmailLinkListener(this, "Sponsorship")));
        renderer.addQuestion("What is the \u201cYear of discount\u201d deal?");
        renderer.addText("This is the smallest, every-bit-counts contribution, for which I\u2019ll be also very grateful.");
        renderer.addText("It won\u2019t unlock you Pro forever, but you\u2019ll still get a 33% discount on the first year of subscription.");
        renderer.addQuestion("What is the \u201cYear of Pro\u201d deal?");
        renderer.addText("This will unlock you Pro for one year, starting from the day when the first Pro features arrive.");
        renderer.addQuestion("Can I refund or change my support tier later?");
        renderer.addText("Yes \u2014 after you buy there\u2019ll be an option to request a refund. I review those requests manually on a case-by-case basis.");
        renderer.addQuestion("Will the app have ads?");
        renderer.addText("No, I don\u2019t want to put ads in Three.do. Doing so would go against the whole essence of the app, which is to add reminders quickly without distraction.");
        renderer.addText("This said, if I\u2019m ever forced to put ads in my app, you\u2019ll never see them if you purchase now.");
        renderer.addQuestion("How else can I help?");
        renderer.addText("I will need good translations soon. Nothing says \u201cI \u2764 Three.do\u201d better than helping me with translating the app into your language \ud83d\ude09");
        renderer.addText(ViewUtils.makeLinksClickable(getText(R.string.faq_translation_copy),
                new EmailLinkListener(this, "Translation")));
        renderer.addQuestion("Any other questions?");
        renderer.addText(ViewUtils.makeLinksClickable(getText(R.string.faq_other_q_copy), new EmailLinkListener(this, "Question about purchases")));
        //</editor-fold>

        final String[] analyticsQuestions = {"Why buy?", "What is Pro", "What is cloud", "Why so expensive",
                "How much is sub", "What happens when buy", "iOS buy again?", "App banned?", "I love Three.do?",
                "Year of discount?", "Year of Pro?", "Refund?", "Ads?", "Help else?", "Other q"};

        // The label array above holds 15 entries, in the same order as the 15 addQuestion calls.
        // savedState is whatever onCreateView received, so it is null on a fresh creation and is
        // passed as is.
        renderer.restoreState(savedState);
        renderer.setOnQuestionToggleListener(new FaqAnalyticsListener(this, analyticsQuestions));
    }

    private void applyTypefaces() {
        // Only direct TextView children turn bold; nested views are untouched.
        for (ViewGroup tile : mTiles) {
            for (int i = 0; i < tile.getChildCount(); i++) {
                if (tile.getChildAt(i) instanceof TextView) {
                    ((TextView) tile.getChildAt(i)).setTypeface(mTypefaceBold);
                }
                tile.setOutlineProvider(null); // even more hacky elevation fixes
            }
        }
    }

    /**
     * Show expanded tiles
     */
    final void expandTiles() {
        // Android animates layout changes made after beginDelayedTransition, so it must be called
        // before the visibility and size changes below.
        TransitionManager.beginDelayedTransition(mContent, tileTransition);
        mMoreOptionsBtn.setVisibility(View.GONE);
        mTileRowTwo.setVisibility(View.VISIBLE);
        mSpacer.setVisibility(View.VISIBLE);
        // The formula fits three tiles and two gaps across row one's width, with integer division.
        // Example: width 1000 and tileSpacing 20 give (1000 − 40) / 3 = 320 px.
        final int height = (mTileRowOne.getWidth() - mContent.getResources().getDimensionPixelSize(R.dimen.tileSpacing) * 2) / 3;

        for (ViewGroup tile : mTiles) {
            // Make them have equal height as width
            ViewGroup.LayoutParams lp = tile.getLayoutParams();
            lp.height = height;
            tile.setLayoutParams(lp);
        }

        // Oh, and adjust spacing before FAQ so that it appears to stay still after tiles are show
        final int oldHeight = mTileRowOne.getHeight();
        // getHeight still returns the last layout's values, so oldHeight is row one's height
        // before this change.
        final int visibleTileHeight = height * 2 + mTileRowTwo.getPaddingTop() + mTileRowTwo.getPaddingBottom();
        // Example: height 320, row-two padding 16 + 16, old row height 300 and button height 48
        // give 672 − 300 − 48 = 324.
        adjustFaqMargin(visibleTileHeight - oldHeight - mMoreOptionsBtn.getHeight());

        // ExpandedTilesListener runs before row two's next draw.
        mTileRowTwo.getViewTreeObserver().addOnPreDrawListener(new ExpandedTilesListener(this));
    }

    /**
     * The check is deferred to a pre-draw listener on the tiles' grandparent, so it runs after the
     * tiles are measured.
     */
    final void alignTiles() {
        // After layout is done, check if the tile heights are aligned
        View content = (View) mTiles[0].getParent().getParent(); // XML hierarchy: content > container > tile
        //noinspection ConstantConditions
        content.getViewTreeObserver().addOnPreDrawListener(new TileAlignmentListener(this, content));
    }

    private void adjustFaqMargin(int adjustBy) {
        // mContent's grandparent is the scroll view
        final View scrollView = (View) mContent.getParent().getParent();
        //noinspection ConstantConditions
        int availableHeight = scrollView.getHeight();
        // Get margin
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mFaqTitle.getLayoutParams();
        // Unless clamped, the title's new bottom is bottom + (availableHeight − bottom − adjustBy)
        // + adjustBy = availableHeight, the scroll view's height. Example: margin 16, height 1200,
        // bottom 1000, adjustBy 200 give 16.
        int newMargin = lp.topMargin + availableHeight - mFaqTitle.getBottom() - adjustBy;
        // A negative result becomes 0, so the title may then sit below that point.
        lp.topMargin = newMargin < 0 ? 0 : newMargin;
        mFaqTitle.setLayoutParams(lp);
    }
    //</editor-fold>

    //<editor-fold desc="Helpers">

    /**
     * Collect the details' values in the order of the known SKUs. If the details don't match the known SKUs, the
     * values are reset to null.
     */
    private void updateSkus(List<SkuDetails> skuDetailsList) {
        // A count mismatch, such as missing or extra entries, voids the whole array.
        if (Strings.SKUS.size() != skuDetailsList.size()) {
            skus = null;
            return;
        }
        final String[] possibleSkus = new String[Strings.SKUS.size()];
        for (SkuDetails skuDetails : skuDetailsList) {
            // Any entry whose getPrice() contains "[x]" voids the whole array.
            if (skuDetails.getPrice().contains("[x]")) {
                skus = null;
                return;
            }
            int idx = Strings.SKUS.indexOf(skuDetails.getSku());
            if (idx == -1) {
                // Something wrong again, abort
                skus = null;
                return;
            }
            // Example: with SKUS [s0, s1, s2] and a response ordered s2, s0, s1, slots 2, 0 and 1
            // are filled in that order.
            possibleSkus[idx] = skuDetails.getSku();
        }
        // Assigned only after every entry has passed, so skus is either complete or null.
        this.skus = possibleSkus;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key matches the one onCreateView reads. The FAQ state is added only once buildFaq
        // has created the renderer.
        outState.putBoolean("com.lorlatia.reminders.state.EXTRA_ITEMS_DISPLAYED", itemsDisplayed);
        if (renderer != null) {
            renderer.saveState(outState);
        }
    }
    //</editor-fold>

    /**
     * Starts buying the tile's product
     */
    static class TileClickListener implements View.OnClickListener {
        private final PurchaseOptionsFragment fragment;

        TileClickListener(PurchaseOptionsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View tile) {
            final String sku = (String) tile.getTag();
            fragment.host.runWhenReady(billing -> {
                billing.initiatePurchaseFlow(sku, "inapp");
                return null;
            });
        }
    }

    /**
     * Logs which questions get opened
     */
    static class FaqAnalyticsListener implements FaqBuilder.SectionToggleListener {
        private final PurchaseOptionsFragment fragment;
        private final String[] questions;

        FaqAnalyticsListener(PurchaseOptionsFragment fragment, String[] questions) {
            this.fragment = fragment;
            this.questions = questions;
        }

        @Override
        public void onSectionToggled(int sectionIndex, boolean isExpanded) {
            if (isExpanded) {
                fragment.analytics.logEventWithParam("faq_question_opened", "question", questions[sectionIndex]);
            }
        }
    }

    /**
     * Once the second row is laid out, brings it on screen
     */
    static class ExpandedTilesListener implements ViewTreeObserver.OnPreDrawListener {
        private final PurchaseOptionsFragment fragment;

        ExpandedTilesListener(PurchaseOptionsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onPreDraw() {
            View row = fragment.mTileRowTwo;
            row.getViewTreeObserver().removeOnPreDrawListener(this);
            row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()));
            return true;
        }
    }

    /**
     * Gives the tiles of the first row the height of the tallest one
     */
    static class TileAlignmentListener implements ViewTreeObserver.OnPreDrawListener {
        private final PurchaseOptionsFragment fragment;
        private final View content;

        TileAlignmentListener(PurchaseOptionsFragment fragment, View content) {
            this.fragment = fragment;
            this.content = content;
        }

        @Override
        public boolean onPreDraw() {
            content.getViewTreeObserver().removeOnPreDrawListener(this);
            ViewGroup row = fragment.mTileRowOne;
            int height = 0;
            for (int i = 0; i < row.getChildCount(); i++) {
                height = Math.max(height, row.getChildAt(i).getHeight());
            }
            boolean aligned = true;
            for (int i = 0; i < row.getChildCount(); i++) {
                View tile = row.getChildAt(i);
                if (tile.getHeight() != height) {
                    tile.getLayoutParams().height = height;
                    tile.requestLayout();
                    aligned = false;
                }
            }
            // Skip this frame if the tiles have to be laid out again
            return aligned;
        }
    }
}
