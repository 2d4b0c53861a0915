package com.lorlatia.reminders.ui.common;

import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorlatia.reminders.R;

/**
 * Various code snippets that are useful for lots of activities/fragments.
 */
public final class ViewUtils {

    /**
     * Interpolator for animating Z elevation
     */
    public static final FastOutSlowInInterpolator interpolator = new FastOutSlowInInterpolator();

    /**
     * Set up the activity's toolbar as its support action bar.
     *
     * @param activity    activity containing a toolbar
     * @param text        title string resource, or 0 for no title
     * @param elevation   elevation dimension resource, or 0 to leave it as is
     * @param navIcon     navigation icon drawable resource, or 0 to hide it
     * @param navIconDesc navigation icon content description resource, or 0 for none
     * @return the toolbar
     */
    public static Toolbar setupToolbar(AppCompatActivity activity, int text, int elevation,
            int navIcon, int navIconDesc) {
        // Assumes the layout holds a Toolbar with id toolbar; a missing view yields null, which is
        // then installed as the action bar.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        // setSupportActionBar was just called, so a null here means the setup failed; failing
        // loudly beats a later NullPointerException.
        if (actionBar == null) {
            throw new AssertionError("Support ActionBar is null for unknown reason");
        }

        if (text != 0) {
            actionBar.setTitle(text);
        } else {
            // The cast picks the CharSequence overload; a bare null would be ambiguous against the
            // resource-id overload, and it clears any title inherited from the manifest label.
            actionBar.setTitle((CharSequence) null);
        }

        if (elevation != 0) {
            actionBar.setElevation(activity.getResources().getDimension(elevation));
        }

        // A zero icon hides the navigation affordance entirely, so the description below is
        // applied only when there is an icon to describe.
        if (navIcon != 0) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(navIcon);
        } else {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        if (navIcon != 0 && navIconDesc != 0) {
            actionBar.setHomeActionContentDescription(navIconDesc);
        }

        return toolbar;
    }

    /**
     * Make links inside a {@link CharSequence} clickable and call back on the specified listener. Currently only the
     * first URL is processed.
     *
     * @param message          a message containing links
     * @param onLinkClickEvent listener to receive pretty-parsed URIs on user click
     * @return a CharSequence with clickable links
     */
    public static CharSequence makeLinksClickable(CharSequence message,
            final LinkClickListener onLinkClickEvent) {
        // Copies the text into a mutable builder so spans can be swapped without touching the
        // caller's CharSequence.
        SpannableStringBuilder linkified = new SpannableStringBuilder(message);
        final URLSpan[] urlSpans = linkified.getSpans(0, message.length(), URLSpan.class);
        // Only the first URLSpan is replaced; any further links keep their default behaviour of
        // opening the URL directly.
        if (urlSpans.length > 0) {
            // The new span reuses the original's start, end and flags so the clickable range and
            // its styling behaviour stay the same.
            linkified.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    onLinkClickEvent.onLinkClick(Uri.parse(urlSpans[0].getURL()));
                }
            }, linkified.getSpanStart(urlSpans[0]), linkified.getSpanEnd(urlSpans[0]),
                    linkified.getSpanFlags(urlSpans[0]));
            // The original URLSpan is removed so that a tap triggers only the listener, not both
            // it and the default browser launch.
            linkified.removeSpan(urlSpans[0]);
        }

        return linkified;
    }

    /**
     * Efficiently add elevation to a certain view, like a toolbar or button bar, when a Recycler view is scrolled away
     * from its top.
     *
     * @param viewToElevate view which elevation gets animated as well with Z index
     * @param recyclerView  a recycler view that triggers elevation
     * @param targetElevation final desired Z elevation in pixels
     */
    public static void elevateOnRecyclerScroll(final View viewToElevate,
            final RecyclerView recyclerView, final float targetElevation) {
        // One-element array so the anonymous listener can mutate shared state; it makes animations
        // start only on a state change, not on every scroll event.
        final boolean[] elevated = {false};
        final RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Perform the translation animation
                View firstView = recyclerView.getChildAt(0);
                // An empty list has no first child, so elevation is left unchanged.
                if (firstView == null) {
                    return;
                }
                // Treats the first item as fully in view only when the recycler reports a value of
                // 0 or less for it; any other value counts as scrolled past the top.
                boolean firstItemCompletelyInView = recyclerView.getChildAdapterPosition(firstView) <= 0;
                // Distance of the first child below the padding edge; negative means it has slid
                // under the padding, e.g. top 10 with padding 16 gives -6.
                int scrolledDistance = firstView.getTop() - recyclerView.getPaddingTop();
                boolean scrolledPastTop = !(firstItemCompletelyInView && scrolledDistance >= 0);

                if (elevated[0] && !scrolledPastTop) {
                    elevated[0] = false;
                    viewToElevate.animate().translationZ(0f).setInterpolator(interpolator).setDuration(150)
                            .setStartDelay(0).start();
                } else if (!elevated[0] && scrolledPastTop) {
                    elevated[0] = true;
                    viewToElevate.animate().translationZ(targetElevation).setInterpolator(interpolator).setDuration(150)
                            .setStartDelay(0).start();
                }
            }
        };
        // Registers the listener that flips elevation as the list scrolls.
        recyclerView.addOnScrollListener(listener);

        // Apply the initial elevation state before the first draw
        recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Runs the scroll logic once with zero deltas so the initial state matches a list
                // that may already be scrolled, e.g. after restore.
                listener.onScrolled(recyclerView, 0, 0);
                recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                // Returning false cancels this frame so the next one draws with the corrected
                // elevation; the listener is removed first so this happens only once.
                return false;
            }
        });
    }

    /**
     * Calculate X and Y offset of a descendant view from specified ancestor. In other words, add up all offsets
     * across a hierarchy of views.
     *
     * @param view   view to calculate offset for
     * @param parent the parent to offset to
     * @param result a {@link Point} to store the values in
     */
    public static void offsetPointToAncestor(View view, View parent, Point result) {
        // Walks up the parent chain adding each view's position minus its scroll; the parent must
        // be an ancestor, otherwise the loop reaches the root and the cast of a non-View parent
        // fails.
        while (view != parent) {
            // Offsets accumulate into result, so the caller should pass a zeroed Point or one
            // already holding a base offset.
            result.offset(view.getLeft() - view.getScrollX(), view.getTop() - view.getScrollY());
            view = (View) view.getParent();
        }
    }

    /**
     * Efficiently add elevation to a certain view, like a toolbar or button bar, when a ScrollView is scrolled past
     * a view top.
     *
     * @param viewToElevate view which elevation gets animated as well with Z index
     * @param scrollView    a scroll view that triggers elevation
     * @param targetElevate final desired Z elevation in pixels
     */
    public static void elevateOnScrollView(final View viewToElevate,
            final ScrollView scrollView,
            final float targetElevate) {
        // Tracks whether the view is currently elevated, so that animations are only started on state changes
        final boolean[] elevated = {false};
        // View.OnScrollChangeListener exists only from API 23; older devices use the view tree
        // observer branch below.
        if (Build.VERSION.SDK_INT >= 23) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // The elevated flag gates the animations, so a long scroll triggers one
                    // animation rather than one per event.
                    if (elevated[0] && scrollY <= 0) {
                        elevated[0] = false;
                        viewToElevate.animate().translationZ(0f).setInterpolator(interpolator).setDuration(150)
                                .setStartDelay(0).start();
                    } else if (!elevated[0] && scrollY > 0) {
                        elevated[0] = true;
                        viewToElevate.animate().translationZ(targetElevate).setInterpolator(interpolator)
                                .setDuration(150).setStartDelay(0).start();
                    }
                }
            });
            scrollView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Normally there's no animation on initial add/spawn
                    float oldTranslationZ = viewToElevate.getTranslationZ();
                    // Sets elevation directly, without animation, so the toolbar appears in its
                    // correct state on first show or after restore.
                    float newTranslationZ = scrollView.getScrollY() == 0 ? 0f : targetElevate;
                    viewToElevate.setTranslationZ(newTranslationZ);
                    scrollView.getViewTreeObserver().removeOnPreDrawListener(this);
                    // Skips the current frame only when the elevation actually changed, so the
                    // first visible frame is already correct.
                    return oldTranslationZ == newTranslationZ;
                }
            });
        } else {
            // Before API 23, fall back to the view tree's scroll listener
            scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    // This observer fires for any scroll in the tree, so the scroll view's own
                    // offset is read rather than taken from the event.
                    int scrollY = scrollView.getScrollY();
                    if (elevated[0] && scrollY <= 0) {
                        elevated[0] = false;
                        viewToElevate.animate().translationZ(0f).setInterpolator(interpolator).setDuration(75)
                                .setStartDelay(0).start();
                    } else if (!elevated[0] && scrollY > 0) {
                        elevated[0] = true;
                        viewToElevate.animate().translationZ(targetElevate).setInterpolator(interpolator)
                                .setDuration(75).setStartDelay(0).start();
                    }
                }
            });
            // Normally no animation on initial draw
            viewToElevate.setTranslationZ(scrollView.getScrollY() == 0 ? 0f : targetElevate);
        }

    }

    /**
     * Replace all URL spans in a text view with clickable and interceptable equivalents. Note that currently handles
     * only one link per text view.
     *
     * @param textView      a text view
     * @param linkClickCallback callback to receive the clicked URI
     */
    public static void setLinkifiedText(TextView textView, LinkClickListener linkClickCallback) {
        textView.setText(makeLinksClickable(textView.getText(), linkClickCallback));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Callback for clicks on links made clickable with {@link #makeLinksClickable(CharSequence, LinkClickListener)}.
     */
    public interface LinkClickListener {

        /**
         * @param url URL of clicked text view span
         */
        void onLinkClick(Uri url);
    }
}
