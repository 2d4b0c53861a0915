/*
 * Shows a grid of reminder tiles in a container. swapTiles slides the current grid out and a new
 * one in vertically, or replaces it at once when the container does not hold exactly one child.
 * Each grid is a TileGridLayout of TileViews, either inflated fresh or taken from a fixed-size
 * recycle stack. The stack is refilled when an outgoing grid finishes its exit animation. The
 * click listener and typeface are set only at inflation, so a recycled tile keeps the ones it was
 * inflated with.
 */
package com.lorlatia.reminders.ui.flow;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.lorlatia.reminders.R;
import com.lorlatia.reminders.model.ReminderItem;
import com.lorlatia.reminders.ui.common.TileGridLayout;
import com.lorlatia.reminders.ui.common.TileView;

/**
 * Tile row switcher manages a bunch of tiles and slides them in and out vertically
 */
public class TileRowSwitcher {

    /**
     * Upper bound on tiles kept for reuse; extra tiles from an outgoing row are dropped.
     */
    private static final int RECYCLE_BIN_SIZE = 128;

    private final LayoutInflater inflater;
    private final Context context;
    private final Typeface typeface;

    private final ViewGroup container;
    private final ScrollView scrollView;
    private final int spacing;

    private AnimationSet slideAnimation;
    private final FastOutLinearInInterpolator exitInterpolator = new FastOutLinearInInterpolator();
    private final int slideDistance;

    private View.OnClickListener tileClickListener;

    /**
     * LIFO stack whose first recycledCount slots hold reusable tiles.
     */
    private final TileView[] recycledTiles = new TileView[RECYCLE_BIN_SIZE];
    private int recycledCount = 0;

    private int currentColumns;

    public TileRowSwitcher(ViewGroup container, ScrollView scrollView, int spacing, int slideDistance,
            Typeface typeface) {
        this.container = container;
        this.scrollView = scrollView;
        context = container.getContext();
        inflater = LayoutInflater.from(context);
        this.typeface = typeface;
        this.spacing = spacing;
        this.slideDistance = slideDistance;
    }

    public void setOnTileClickListener(View.OnClickListener listener) {
        tileClickListener = listener;
    }

    /**
     * Replaces the container's content without animation, taking recycled tiles first.
     */
    public void showTiles(ReminderItem[] tiles, int columns) {
        currentColumns = columns;
        container.removeAllViews();

        TileGridLayout newRow;
        if (recycledCount == 0) {
            newRow = buildRow(tiles, columns);
        } else {
            newRow = buildRecycledRow(tiles, columns, recycledTiles);
        }
        container.addView(newRow);
    }

    /**
     * Swap current tiles with new ones, sliding the old row out and the new row in
     */
    public void swapTiles(ReminderItem[] tiles, int columns, boolean asc) {
        currentColumns = columns;
        // A previous swap's old row is removed only when its exit animation ends. A second swap
        // inside that window therefore sees two children and replaces everything at once.
        if (container.getChildCount() != 1) {
            // First init, or we have something else in the container - fall back to default behavior
            showTiles(tiles, columns);
            return;
        }

        final ViewGroup oldRow = (ViewGroup) container.getChildAt(0);
        TileGridLayout newRow;

        if (recycledCount == 0) {
            newRow = buildRow(tiles, columns);
        } else {
            newRow = buildRecycledRow(tiles, columns, recycledTiles);
        }

        // Snap old tiles in place and hide scrollbar if any
        oldRow.setTranslationY(-scrollView.getScrollY());
        scrollView.scrollTo(0, 0);

        // Stops any slideAnimation still running from an earlier ascending swap, so only the
        // property animation below moves the row.
        oldRow.clearAnimation();

        // Animate out old row and discard old row afterwards
        oldRow.animate()
                .translationYBy(asc ? -slideDistance : slideDistance)
                .alpha(0f)
                .setInterpolator(exitInterpolator)
                .setDuration(100)
                .setStartDelay(0)
                .withEndAction(new Runnable() {
                    // Runs after the 100 ms exit, which moves the row by -slideDistance when
                    // ascending or +slideDistance otherwise while fading it. removeAllViews
                    // detaches the tiles so later rows can add them. With 125 tiles already
                    // binned, a 10-tile row keeps 3 and drops 7.
                    @Override
                    public void run() {
                        // Keep old tiles for reuse while there's room in the recycle bin
                        for (int i = 0, u = oldRow.getChildCount(); i < u; i++) {
                            if (recycledCount < RECYCLE_BIN_SIZE) {
                                recycledTiles[recycledCount++] = (TileView) oldRow.getChildAt(i);
                            }
                        }
                        oldRow.removeAllViews();
                        container.removeView(oldRow);
                    }
                })
                .start();

        container.addView(newRow);

        // Ascending uses the view Animation from +slideDistance after 35 ms; descending uses a
        // property animation from -slideDistance. Both end at rest and fully opaque.
        if (asc) {
            ensureAnimations();
            newRow.startAnimation(slideAnimation);
        } else {
            newRow.setTranslationY(-slideDistance);
            newRow.setAlpha(0f);

            newRow.animate()
                    .translationY(0f)
                    .alpha(1f)
                    .setInterpolator(new LinearOutSlowInInterpolator())
                    .setDuration(100)
                    .setStartDelay(35)
                    .start();
        }
    }

    /**
     * Pops tiles from the top of the recycle stack and inflates only once it runs empty. Reused
     * tiles get resetLastClick and keep their inflation-time listener and typeface. Every caller
     * here passes the recycledTiles field itself.
     */
    private TileGridLayout buildRecycledRow(ReminderItem[] tiles, int columns, TileView[] recycledTiles) {
        final TileGridLayout newRow = new TileGridLayout(context, columns, spacing);
        newRow.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        TileView tileView;
        for (ReminderItem tile : tiles) {
            if (recycledCount > 0) {
                tileView = recycledTiles[--recycledCount];
                tileView.resetLastClick();
            } else {
                tileView = (TileView) inflater.inflate(R.layout.item_tile, newRow, false);
                tileView.setTypeface(typeface);
                tileView.setOnClickListener(tileClickListener);
            }
            tileView.setTile(tile);
            newRow.addView(tileView);
        }
        return newRow;
    }

    /**
     * Built on the first ascending swap and reused afterwards: a 100 ms set starting 35 ms late.
     */
    private void ensureAnimations() {
        if (slideAnimation != null) {
            return;
        }

        slideAnimation = new AnimationSet(true);
        slideAnimation.addAnimation(new TranslateAnimation(0f, 0f, slideDistance, 0f));
        slideAnimation.addAnimation(new AlphaAnimation(0f, 1f));
        slideAnimation.setStartOffset(35);
        slideAnimation.setDuration(100);
        slideAnimation.setInterpolator(new LinearOutSlowInInterpolator());
    }

    /**
     * Inflates every tile fresh; used when the recycle stack is empty.
     */
    private TileGridLayout buildRow(ReminderItem[] tiles, int columns) {
        final TileGridLayout newRow = new TileGridLayout(context, columns, spacing);
        newRow.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        for (ReminderItem tile : tiles) {
            final TileView tileView = (TileView) inflater.inflate(R.layout.item_tile, newRow, false);
            tileView.setOnClickListener(tileClickListener);
            tileView.setTypeface(typeface);
            tileView.setTile(tile);
            newRow.addView(tileView);
        }
        return newRow;
    }

}
