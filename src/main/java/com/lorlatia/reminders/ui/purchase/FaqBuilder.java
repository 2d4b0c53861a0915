package com.lorlatia.reminders.ui.purchase;

import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TypefaceSpan;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlatia.reminders.R;
import com.lorlatia.reminders.ui.common.BulletMarginSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * A helper class for building FAQ-like interface. Can store the state of expanded and collapsed items.
 */
@SuppressWarnings({"UnusedReturnValue", "WeakerAccess"})
public class FaqBuilder {

    private final ViewGroup container;
    private final LayoutInflater inflater;
    private final Resources resources;
    private final List<Section> sections;
    private final Transition transition;
    private final Typeface collapsedTypeface;
    private final Typeface expandedTypeface;
    private final View.OnClickListener headerClickListener;

    // Starts at -1, meaning no header yet. Each addQuestion raises it by one, so it equals the last
    // section's index and matches the header's tag.
    private int sectionIndex = -1;
    private SectionToggleListener listener;

    public FaqBuilder(ViewGroup container, Transition transition, Typeface collapsedTypeface, Typeface expandedTypeface) {
        this.container = container;
        this.inflater = LayoutInflater.from(this.container.getContext());
        this.resources = this.container.getResources();
        this.sections = new ArrayList<>(12);
        this.transition = transition;
        this.collapsedTypeface = collapsedTypeface;
        this.expandedTypeface = expandedTypeface;
        // One listener is shared by all headers, which find their section through their Integer
        // tag. A view without an Integer tag is ignored.
        this.headerClickListener = view -> {
            Object tag = view.getTag();
            if (!(tag instanceof Integer)) return;
            int indexPosition = (Integer) tag;
            Section section = sections.get(indexPosition);
            // The user's toggle animates and then notifies the listener. restoreState changes
            // sections without notifying it.
            setSectionExpanded(section, !section.expanded, true);
            if (listener != null) {
                listener.onSectionToggled(indexPosition, section.expanded);
            }
        };
    }

    public FaqBuilder addQuestion(CharSequence title) {
        sectionIndex++;
        View header = inflater.inflate(R.layout.item_faq_header, container, false);
        TextView textView = header.findViewById(R.id.text);
        textView.setText(title);
        textView.setTypeface(collapsedTypeface);
        header.setTag(sectionIndex);
        header.setOnClickListener(headerClickListener);
        // Create the body
        LinearLayout body = new LinearLayout(container.getContext());
        // The body starts at height 0, i.e. collapsed, matching Section.expanded starting false.
        body.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(0, 0, 0, resources.getDimensionPixelSize(R.dimen.copyBodyPadding));
        body.setTranslationY(resources.getDimensionPixelOffset(R.dimen.copyBodyTranslation));
        // Header and body are added as adjacent children of the container, in that order.
        sections.add(new Section(header, body));
        container.addView(header);
        container.addView(body);
        return this;
    }

    public FaqBuilder addText(CharSequence text) {
        // Content goes into the most recently added section, or straight into the container while
        // there is none.
        View paragraph = inflater.inflate(R.layout.item_faq_paragraph, container, false);
        ((TextView) paragraph.findViewById(R.id.text)).setText(text);
        // Link movement is enabled only when the text carries a ClickableSpan. Without it the
        // links would not respond to taps.
        if (text instanceof Spanned && ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class).length != 0) {
            // Enable linkify
            ((TextView) paragraph.findViewById(R.id.text)).setMovementMethod(LinkMovementMethod.getInstance());
        }
        if (sectionIndex < 0) {
            container.addView(paragraph);
        } else {
            sections.get(sectionIndex).addContent(paragraph);
        }
        return this;
    }

    public FaqBuilder addNote(CharSequence text) {
        if (sectionIndex < 0) {
            throw new IllegalStateException("Cannot add paragraph because there are no sections yet. Call addHeader first.");
        }
        View paragraph = inflater.inflate(R.layout.item_faq_paragraph, container, false);
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new TypefaceSpan("sans-serif-medium"), 0, ss.length(), 0);
        com.lorlatia.aligned.TextView textView = paragraph.findViewById(R.id.text);
        textView.setText(ss);
        // Halves the last-line descent of this paragraph only.
        textView.setLastLineDescent(textView.getLastLineDescent() / 2);
        sections.get(sectionIndex).addContent(paragraph);
        return this;
    }

    public FaqBuilder addBullets(CharSequence... items) {
        // Get spans parameters
        int bulletRadius = resources.getDimensionPixelSize(R.dimen.bulletRadius);
        int bulletCenterX = resources.getDimensionPixelSize(R.dimen.bulletCenterX);
        int bulletLeadingMargin = resources.getDimensionPixelSize(R.dimen.bulletLeadingMargin);

        // Construct list
        SpannableStringBuilder result = new SpannableStringBuilder();
        int prev = 0;
        int len = items.length;
        for (int i = 0; i < len; ++i) {
            CharSequence item = items[i];
            result.append(item);
            // A newline goes between items but not after the last one. Each span covers its item
            // plus its newline: for "a" and "bc" the spans are [0,2) and [2,4).
            if (i != len - 1) {
                result.append("\n");
            }
            int curr = result.length();
            result.setSpan(new BulletMarginSpan(bulletRadius, bulletCenterX, bulletLeadingMargin), prev, curr, 0);
            prev = curr;
        }

        addText(result);
        return this;
    }

    /**
     * Should be called only after restoring state or setting up expanded statuses manually
     *
     * @param outState bundle to save state to
     */
    public void saveState(Bundle outState) {
        // One flag per section, in section order.
        boolean[] itemStates = new boolean[sections.size()];
        for (int i = 0; i < sections.size(); i++) {
            itemStates[i] = sections.get(i).expanded;
        }
        outState.putBooleanArray("com.lorlatia.reminders.state.controller.EXPANDED_ITEMS", itemStates);
    }

    /**
     * Should only be called once all the views are already set up
     *
     * @param savedInstanceState bundle to read the previous states from
     */
    public void restoreState(Bundle savedInstanceState) {
        // Only restore the state when the fragment is recreated for some reason
        if (savedInstanceState == null) return;

        boolean[] itemStates = savedInstanceState.getBooleanArray("com.lorlatia.reminders.state.controller.EXPANDED_ITEMS");
        if (itemStates == null) return;
        // The saved array must have one entry per section, so the same headers must already be
        // built.
        if (itemStates.length != sections.size()) {
            throw new IllegalStateException("Size mismatch. Make sure you call restoreInstanceState only after setting up views.");
        }
        for (int i = 0; i < sections.size(); i++) {
            // Restores without animation and without calling the listener.
            setSectionExpanded(sections.get(i), itemStates[i], false);
        }
    }

    /**
     * Set the listener for the toggle events
     */
    public void setOnQuestionToggleListener(SectionToggleListener listener) {
        this.listener = listener;
    }

    /**
     * Toggles the section appearance for given section
     */
    private void setSectionExpanded(Section section, boolean expanded, boolean animate) {
        // If section already in the needed state, do nothing
        if (section.expanded == expanded) return;
        // The early return above keeps repeated calls from re-running layout changes and
        // animations.
        section.expanded = expanded;

        if (animate) {
            // Must start before the layout params change, so the transition captures both the old
            // and the new layout.
            TransitionManager.beginDelayedTransition(container, transition);
        }

        // Update height
        ViewGroup.LayoutParams params = section.body.getLayoutParams();
        // Collapsing uses height 0, the same state the body has right after addQuestion.
        params.height = expanded ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        section.body.setLayoutParams(params);

        // Update header margins (only top margin is adjusted)
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) section.header.getLayoutParams();
        margins.topMargin = expanded ? container.getResources().getDimensionPixelOffset(R.dimen.copyBodyPadding) : 0;
        section.header.setLayoutParams(margins);

        // Rotate the arrow
        TextView heading = section.header.findViewById(R.id.text);
        View icon = section.header.findViewById(R.id.icon);
        heading.setTypeface(expanded ? expandedTypeface : collapsedTypeface);
        if (animate) {
            icon.animate()
                    .rotation(expanded ? -180 : 0)
                    .setDuration(transition.getDuration())
                    .setInterpolator(transition.getInterpolator())
                    .start();
        } else {
            icon.setRotation(expanded ? 180 : 0);
        }

        // Waits for the next pre-draw, when the new size is measured, then asks to bring header
        // height plus margin plus body height on screen.
        if (expanded) {
            // Once laid out, bring the expanded section on screen
            section.body.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            section.body.requestRectangleOnScreen(
                                    new Rect(0, 0,
                                            section.body.getWidth(),
                                            section.body.getMeasuredHeight() + section.header.getMeasuredHeight() + margins.topMargin),
                                    !animate);
                            // Removes itself so it runs once. Returning false cancels this frame's
                            // draw, and a new one follows.
                            section.body.getViewTreeObserver().removeOnPreDrawListener(this);
                            return false;
                        }
                    });
        }
    }

    /**
     * Notified when the section folding state changes because of user's interaction
     */
    public interface SectionToggleListener {
        /**
         * The UI state of the section changed
         *
         * @param sectionIndex index of the section being toggled (starting from zero, i.e. the very first section is
         *                     always zero)
         * @param isExpanded   whether the section is expanded now
         */
        void onSectionToggled(int sectionIndex, boolean isExpanded);
    }

    // expanded starts false, matching the zero-height body created in addQuestion.
    private static class Section {
        private final View header;
        private final ViewGroup body;
        private boolean expanded;

        private Section(View header, ViewGroup body) {
            this.header = header;
            this.body = body;
        }

        private void addContent(View paragraph) {
            this.body.addView(paragraph);
        }
    }
}
