/*
 * Animates a text change inside a container whose two ClippedLinesTextView children are stacked.
 * The old text is copied into the back view (child 0) under one shared BaselineShiftSpan that
 * moves it away. The front view (child 1) gets the new text with one BaselineShiftSpan per part,
 * and each part moves in after its own staggered delay. replaceWith and replaceDiff use the "out"
 * animators and a delayed ChangeBounds on the container. appendDiff uses the "in" animators, which
 * move the other way and resize the container only once the old text is cleared. Spans and
 * animators are built lazily and reused across calls, and each run's end empties the back view and
 * calls the TransitionListener.
 */
package com.lorlatia.reminders.ui.flow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.transition.ChangeBounds;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import com.lorlatia.aligned.TextView;
import com.lorlatia.reminders.ui.common.BaselineShiftSpan;
import com.lorlatia.reminders.ui.common.ClippedLinesTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Duct tape text switcher that animates the changed parts of the text in and out
 */
public class DiffTextSwitcher {

    /**
     * Callback fired when an out or in AnimatorSet ends, including when a newer call ends it early
     * through resetOutSet or resetInSet.
     */
    public interface TransitionListener {
        void onFinished();
    }

    /**
     * Front view (container child 1) that shows the current text; its content is what the next
     * call copies into the back view.
     */
    private ClippedLinesTextView newText;
    /**
     * Back view (child 0) that holds a copy of the previous text only while that copy animates
     * away.
     */
    private ClippedLinesTextView oldText;

    /**
     * Pixel distance each span travels; it is the start or end baseline shift of every animator.
     */
    private final int lineHeight;
    /**
     * Transparent colour for the common prefix in the old-text copy, so those characters are drawn
     * only by the front view.
     */
    private final CharacterStyle prefixSpan;

    private ViewGroup container;
    private ViewGroup mirror;
    private TransitionListener listener;
    /**
     * Out-direction ChangeBounds, created in initOutAnimation; setMirror adds or removes the
     * mirror as one of its targets.
     */
    private Transition boundsTransition;

    /**
     * Single span over the changing tail of the old text; both hide animators drive it, which is
     * why each reset method ends both sets before a new one starts.
     */
    private BaselineShiftSpan offsetSpan;
    /**
     * Parallel with outAnimators shifted by one: outSpans[i] is driven by outAnimators[i + 1],
     * because outAnimators[0] is the hide animator.
     */
    private List<BaselineShiftSpan> outSpans;
    private List<Animator> outAnimators;
    private AnimatorSet outSet;
    /**
     * Count of out spans handed out during the current call; spans past it stay in the list and
     * are reused by later calls.
     */
    private int outSpanIndex = 0;

    private List<BaselineShiftSpan> inSpans;
    private List<Animator> inAnimators;
    private AnimatorSet inSet;
    private int inSpanIndex = 0;

    /**
     * Created in initOutAnimation and shared by the out and in animators.
     */
    private Interpolator exitInterpolator;
    private Interpolator enterInterpolator;
    
    private AnimatorListenerAdapter outListener;

    private AnimatorListenerAdapter inListener;

    /**
     * @param container Root ViewGroup that has this view and its mirror as children
     * @param lineHeight Estimated line height
     * @param bottomClip Pixels below baseline to clip
     * @param typeface Normal typeface for the view
     */
    public DiffTextSwitcher(ViewGroup container, int lineHeight, int bottomClip, Typeface typeface) {
        this.container = container;
        this.lineHeight = lineHeight;
        // Child 1 is drawn after child 0 in default drawing order, so the new text sits above the
        // old copy.
        newText = (ClippedLinesTextView) container.getChildAt(1);
        oldText = (ClippedLinesTextView) container.getChildAt(0);
        newText.setTypeface(typeface);
        oldText.setTypeface(typeface);
        // Example: lineHeight 60 and bottomClip 12 give setClipRange(48, 12) on both views.
        final int clipDistance = lineHeight - bottomClip;
        newText.setClipRange(clipDistance, bottomClip);
        oldText.setClipRange(clipDistance, bottomClip);
        prefixSpan = new ForegroundColorSpan(Color.TRANSPARENT);
    }

    /**
     * Find the common prefix of 2 sequences. Line breaks in the old text are skipped, and the search stops at a char
     * of the old text that already has a ForegroundColorSpan.
     *
     * @param current Old text
     * @param next New text
     * @return Int array of size 2 of which first one is the prefix end in old text, and second is in new text.
     *         Might be {0, 0} if immediate divergence occurs
     */
    private static int[] findCommonPrefix(CharSequence current, CharSequence next) {
        final int currentLength = current.length();
        final int nextLength = next.length();
        int currentP = 0;  // current pointer, separate because line breaks are skipped in old text only
        int nextP = 0;  // next pointer
        // Example: old "ab\ncd" and new "abcx" match a and b, skip the break at old index 2, and
        // match c at old 3 / new 2. They then stop on d versus x, returning {4, 3}.
        for (; currentP < currentLength && nextP < nextLength; currentP++, nextP++) {
            // A break advances only currentP. If the break is the old text's last character, the
            // returned old index equals the old length.
            if (current.charAt(currentP) == '\n' && ++currentP == currentLength) {
                break;  // The old text ends with the line break
            }

            if (current.charAt(currentP) != next.charAt(nextP)) {
                break;  // Next char from next sequence is distinctly different
            }

            // Stop at chars that are already covered by a ForegroundColorSpan
            if (current instanceof Spanned
                    && ((Spanned) current).getSpans(currentP, currentP, ForegroundColorSpan.class).length != 0) {
                break;
            }
        }

        // Running off either end still returns usable indices, e.g. old "abc" and new "ab" give
        // {2, 2}.
        return new int[]{currentP, nextP};
    }

    private void initOutAnimation() {
        // Runs once. initInAnimation and setMirror call it too, because the in animation and the
        // mirror need the interpolators, offsetSpan and boundsTransition made here.
        if (outAnimators != null) {
            return;
        }

        exitInterpolator = new FastOutLinearInInterpolator();
        enterInterpolator = new LinearOutSlowInInterpolator();

        boundsTransition = new ChangeBounds();
        boundsTransition.setInterpolator(new FastOutSlowInInterpolator());
        boundsTransition.setDuration(100);
        boundsTransition.setStartDelay(80);
        boundsTransition.addTarget(container);

        outSpans = new ArrayList<>(4);
        outAnimators = new ArrayList<>(4);
        offsetSpan = new BaselineShiftSpan(0);

        // Moves the whole old tail from shift 0 to -lineHeight in 100 ms; it is always the first
        // out animator.
        final ValueAnimator hide = ValueAnimator.ofInt(0, -lineHeight).setDuration(100);
        hide.setInterpolator(exitInterpolator);
        hide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offsetSpan.setBaselineShift((Integer) animation.getAnimatedValue());
                oldText.invalidate();
            }
        });
        outAnimators.add(hide);

        outListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Spans are reused, so their shifts are reset at start. Otherwise a reused span
                // would show its end value 0 during its start delay, and offsetSpan would keep
                // -lineHeight from the last run.
                offsetSpan.setBaselineShift(0);
                for (BaselineShiftSpan span : outSpans) {
                    span.setBaselineShift(lineHeight);
                }
                newText.setAnimating(true);
                oldText.setAnimating(true);
            }
            
            @Override
            public void onAnimationEnd(Animator animation) {
                newText.setAnimating(false);
                oldText.setAnimating(false);
                // The old copy is out of view by now, so clearing it leaves only the new text.
                oldText.setText("");
                if (listener != null) {
                    listener.onFinished();
                }
            }
        };
    }

    /**
     * Ending both sets jumps any running transition to its final state and fires its end listener,
     * so shared spans are never driven by two sets. A fresh set is built because playTogether
     * would add to an existing one, and outListener must already exist.
     */
    private void resetOutSet() {
        outSpanIndex = 0;
        if (outSet != null) {
            outSet.end();
        }
        if (inSet != null) {
            inSet.end();
        }
        outSet = new AnimatorSet();
        outSet.addListener(outListener);
    }

    /**
     * Returns the span for the next part, creating it and its animator on first use. Delays step
     * by 35 ms: the first part starts at 80 ms and the third at 150 ms.
     */
    private BaselineShiftSpan nextOutSpan() {
        final BaselineShiftSpan span;
        if (outSpanIndex < outSpans.size()) {
            span = outSpans.get(outSpanIndex);
        } else {
            span = new BaselineShiftSpan(lineHeight);
            ValueAnimator valueAnimator = ValueAnimator.ofInt(lineHeight, 0).setDuration(100);
            valueAnimator.setInterpolator(enterInterpolator);
            valueAnimator.setStartDelay(80 + outSpanIndex * 35);
            final BaselineShiftSpan finalSpan = span;
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    finalSpan.setBaselineShift((Integer) animation.getAnimatedValue());
                    newText.invalidate();
                }
            });
            outSpans.add(span);
            outAnimators.add(valueAnimator);
        }
        outSpanIndex++;
        return span;
    }

    private void initInAnimation() {
        if (inAnimators != null) {
            return;
        }

        // Needed first because the in animators reuse exitInterpolator, enterInterpolator and
        // offsetSpan.
        initOutAnimation();

        // Local, shorter and undelayed transition, used only when hide ends; the boundsTransition
        // field is left untouched.
        final Transition boundsTransition = new ChangeBounds();
        boundsTransition.setInterpolator(new FastOutSlowInInterpolator());
        boundsTransition.setDuration(50);
        boundsTransition.setStartDelay(0);
        boundsTransition.addTarget(container);

        inSpans = new ArrayList<>(4);
        inAnimators = new ArrayList<>(4);

        // Moves the old tail from 0 to +lineHeight in 75 ms, the opposite sign to the out hide.
        final ValueAnimator hide = ValueAnimator.ofInt(0, lineHeight).setDuration(75);
        hide.setInterpolator(exitInterpolator);
        hide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offsetSpan.setBaselineShift((Integer) animation.getAnimatedValue());
                oldText.invalidate();
            }
        });
        hide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Starting the transition just before clearing the text lets ChangeBounds animate
                // the resize caused by removing the old copy.
                TransitionManager.beginDelayedTransition(container, boundsTransition);
                oldText.setText("");
            }
        });
        inAnimators.add(hide);

        inListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                offsetSpan.setBaselineShift(0);
                for (BaselineShiftSpan span : inSpans) {
                    span.setBaselineShift(-lineHeight);
                }
                newText.setAnimating(true);
                oldText.setAnimating(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                newText.setAnimating(false);
                oldText.setAnimating(false);
                if (listener != null) {
                    listener.onFinished();
                }
            }
        };
    }

    private void resetInSet() {
        inSpanIndex = 0;
        if (outSet != null) {
            outSet.end();
        }
        if (inSet != null) {
            inSet.end();
        }
        inSet = new AnimatorSet();
        inSet.addListener(inListener);
    }

    /**
     * Same scheme as nextOutSpan, with shifts from -lineHeight to 0 over 75 ms and delays of 60,
     * 95 and 130 ms for the first three parts.
     */
    private BaselineShiftSpan nextInSpan() {
        final BaselineShiftSpan span;
        if (inSpanIndex < inSpans.size()) {
            span = inSpans.get(inSpanIndex);
        } else {
            span = new BaselineShiftSpan(-lineHeight);
            ValueAnimator valueAnimator = ValueAnimator.ofInt(-lineHeight, 0).setDuration(75);
            valueAnimator.setInterpolator(enterInterpolator);
            valueAnimator.setStartDelay(60 + inSpanIndex * 35);
            final BaselineShiftSpan finalSpan = span;
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    finalSpan.setBaselineShift((Integer) animation.getAnimatedValue());
                    newText.invalidate();
                }
            });
            inSpans.add(span);
            inAnimators.add(valueAnimator);
        }
        inSpanIndex++;
        return span;
    }
    
    TextView getNewText() {
        return newText;
    }

    /**
     * A non-null mirror's child 0 is handed to the front view. The mirror is also added to
     * boundsTransition and given the container's current bounds. Null removes the previous mirror
     * from the transition and clears the mirror on both views.
     */
    public void setMirror(ViewGroup mirror) {
        if (boundsTransition == null) {
            initOutAnimation();
        }

        if (mirror == null) {
            boundsTransition.removeTarget(this.mirror);
            newText.setMirror(null);
            oldText.setMirror(null);
        } else {
            final ClippedLinesTextView actualMirror = (ClippedLinesTextView) mirror.getChildAt(0);
            newText.setMirror(actualMirror);
            boundsTransition.addTarget(mirror);
            mirror.setTop(container.getTop());
            mirror.setBottom(container.getBottom());
            mirror.setLeft(container.getLeft());
            mirror.setRight(container.getRight());
        }
        this.mirror = mirror;
    }

    public void setListener(TransitionListener listener) {
        this.listener = listener;
    }

    /**
     * Shows text at once without animation; the back view is emptied so no old copy stays visible.
     */
    public void setText(CharSequence text) {
        newText.setText(text);
        oldText.setText("");
    }

    /**
     * Like setText, but concatenates the parts into one builder, keeping their spans.
     */
    public void setTextParts(CharSequence typed, CharSequence... otherStuff) {
        final SpannableStringBuilder sb = new SpannableStringBuilder(typed);
        for (CharSequence charSequence : otherStuff) {
            sb.append(charSequence);
        }
        newText.setText(sb);
        oldText.setText("");
    }
    
    /**
     * Moves the whole current text out and the parts in. initOutAnimation must come before
     * resetOutSet, which attaches outListener.
     */
    public void replaceWith(CharSequence... parts) {
        initOutAnimation();
        resetOutSet();

        // Copy of the current front text, covered entirely by offsetSpan so it leaves as one
        // block.
        final SpannableStringBuilder oldSB = new SpannableStringBuilder(newText.getText());
        oldSB.setSpan(offsetSpan, 0, oldSB.length(), 0);

        final SpannableStringBuilder newSB = new SpannableStringBuilder();
        for (CharSequence part : parts) {
            // Each part gets its own span, so parts enter one after another.
            newSB.append(part, nextOutSpan(), 0);
        }

        // The delayed transition must begin before the text changes so ChangeBounds can capture
        // the container's old size.
        TransitionManager.beginDelayedTransition(container, boundsTransition);
        newText.setText(newSB);
        oldText.setText(oldSB);

        // Plays hide plus the animator of every span created so far; outListener sets their
        // starting shifts.
        outSet.playTogether(outAnimators);
        outSet.start();
    }

    ViewGroup getContainer() {
        return container;
    }

    // Sequence may have got deleted or grown by an arbitrary amount, and the common prefix stays in place
    public void replaceDiff(CharSequence sequence, CharSequence... parts) {
        initOutAnimation();
        resetOutSet();

        // The current text, which will turn into element-removal
        final CharSequence current = newText.getText();
        final SpannableStringBuilder oldSB = new SpannableStringBuilder(current);
        // cursors[0] indexes the old text and cursors[1] the new sequence; they differ when line
        // breaks were skipped.
        final int[] cursors = findCommonPrefix(oldSB, sequence);
        // The prefix turns transparent in the copy while the front view keeps drawing it, so it
        // appears to stay still. Only the tail after cursors[0] moves out.
        oldSB.setSpan(prefixSpan, 0, cursors[0], 0);
        oldSB.setSpan(offsetSpan, cursors[0], oldSB.length(), 0);

        // New raw text sequence (with removals) is composed of the prefix and the rest newly typed text
        final SpannableStringBuilder newSB = new SpannableStringBuilder(current.toString().substring(0, cursors[0]));

        // The typed remainder past the matched prefix enters under the first span.
        newSB.append(sequence.subSequence(cursors[1], sequence.length()), nextOutSpan(), 0);

        // newText still holds the text on screen before the change, so its line count and layout
        // describe that text.
        final int lineCount = newText.getLineCount();
        final Layout nextLayout = newText.getLayout();

        if (lineCount > 1) {
            // charIndex is the last character of the second-to-last line: if the last line starts
            // at 10, it is 9. When newSB reaches that far without a break there, one is inserted
            // at 10 so the new text wraps where the old did. findCommonPrefix skips such breaks on
            // the next call.
            final int charIndex = nextLayout.getLineStart(lineCount - 1) - 1;
            if (charIndex < newSB.length() && newSB.charAt(charIndex) != '\n') {
                newSB.insert(charIndex + 1, "\n");
            }
        }

        for (CharSequence part : parts) {
            newSB.append(part, nextOutSpan(), 0);
        }

        TransitionManager.beginDelayedTransition(container, boundsTransition);
        newText.setText(newSB);
        oldText.setText(oldSB);

        outSet.playTogether(outAnimators);
        outSet.start();
    }
    
    /**
     * Same diff as replaceDiff but using the in animators. No transition starts here, because hide
     * starts one when it ends.
     */
    public void appendDiff(CharSequence appendage, CharSequence... parts) {
        initInAnimation();
        resetInSet();

        // The current text, which will turn into element-removal
        final CharSequence current = newText.getText();
        final SpannableStringBuilder oldSB = new SpannableStringBuilder(current);
        final int[] cursors = findCommonPrefix(oldSB, appendage);
        oldSB.setSpan(prefixSpan, 0, cursors[0], 0);
        oldSB.setSpan(offsetSpan, cursors[0], oldSB.length(), 0);

        // New raw text sequence (with removals) is composed of the prefix and the rest newly typed text
        final CharSequence prefix = current.subSequence(0, cursors[0]);
        final SpannableStringBuilder nextSB;
        if (prefix.length() == 0) {
            nextSB = new SpannableStringBuilder();
        } else {
            nextSB = new SpannableStringBuilder(prefix);
        }

        // The remainder of appendage past the matched part drops in under the first in span.
        nextSB.append(appendage.subSequence(cursors[1], appendage.length()), nextInSpan(), 0);

        final int lineCount = newText.getLineCount();
        final Layout nextLayout = newText.getLayout();

        if (lineCount > 1) {
            final int charIndex = nextLayout.getLineStart(lineCount - 1) - 1;
            if (charIndex < nextSB.length() && nextSB.charAt(charIndex) != '\n') {
                nextSB.insert(charIndex + 1, "\n");
            }
        }

        for (CharSequence part : parts) {
            nextSB.append(part, nextInSpan(), 0);
        }

        newText.setText(nextSB);
        oldText.setText(oldSB);

        // Plays hide plus every in-span animator; inListener sets their starting shifts.
        inSet.playTogether(inAnimators);
        inSet.start();
    }
}
