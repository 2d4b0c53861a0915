package com.lorlatia.reminders.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import com.lorlatia.reminders.res.Styleable;

/**
 * A layout that places its first child on top and its second child right below it, sizing the second one to a
 * whole number of grid rows. Any further children are placed at the top right corner.
 */
public class DuoLayout extends ViewGroup {

    /**
     * Minimum vertical space required for top child. Default is {@code -1}.
     */
    private int minTopHeight = -1;

    /**
     * Minimum vertical space required for bottom child. Default is {@code -1}.
     */
    private int minBottomHeight = -1;

    /**
     * Lateral padding of the grid in pixels. Default is {@code 0}
     */
    private int horizontalPadding = 0;

    /**
     * Gutters in the grid. Default is {@code 0}
     */
    private int gutter = 0;

    /**
     * Number of grid rows to allocate.
     */
    private int gridRows = 4;

    /**
     * Number of grid columns to allocate.
     */
    private int gridColumns = 4;

    /**
     * Fraction of column width added below the last fitting row when the preferred number of rows doesn't fit.
     */
    private float overflowFraction = 0.25F;

    /**
     * Size of the last EXACTLY measure, so the split is recomputed only when the size changes or
     * a measure that was not exact came in between.
     */
    private int lastWidth;
    private int lastHeight;
    private int topHeight;
    private int gridHeight;

    /**
     * Last insets dispatched, used to shrink the bottom child and offset fitsSystemWindows overlay
     * children.
     */
    private WindowInsets windowInsets;

    /**
     * Title height set by the user, or 0 to size the top child automatically.
     */
    private int fixedTopHeight;

    public DuoLayout(Context context) {
        this(context, null);
    }

    public DuoLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DuoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public DuoLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs, Styleable.DuoLayout, defStyleAttr, defStyleRes);
            try {
                // Attribute indices follow the order of Styleable.DuoLayout, not the order of the
                // fields.
                minTopHeight = a.getDimensionPixelSize(5, -1);
                minBottomHeight = a.getDimensionPixelSize(4, -1);
                horizontalPadding = a.getDimensionPixelSize(1, 0);
                gutter = a.getDimensionPixelSize(3, 0);
                gridRows = a.getInteger(2, 4);
                gridColumns = a.getInteger(0, 4);
                overflowFraction = a.getFloat(6, 0.25F);
            } finally {
                a.recycle();
            }
        }
    }

    @Override
    public WindowInsets dispatchApplyWindowInsets(WindowInsets insets) {
        windowInsets = insets;

        // Pass top inset to the first child, and the full insets to the last child if it's a DuoLayout
        if (getChildCount() != 0) {
            // First child
            getChildAt(0).dispatchApplyWindowInsets(
                    windowInsets.replaceSystemWindowInsets(0, windowInsets.getSystemWindowInsetTop(),
                            0, 0));

            // Last child (if it's a DuoLayout that might have insets inside it)
            final View lastChild = getChildAt(getChildCount() - 1);
            if (lastChild instanceof DuoLayout) {
                // Nested DuoLayouts get the full insets so their own children can apply them.
                lastChild.dispatchApplyWindowInsets(windowInsets);
            }
        }

        // Consumed here so the layout's other children do not apply the insets again.
        return insets.consumeSystemWindowInsets();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are placed in this layout's own coordinates, whatever its position in the parent
        final int width = right - left;
        // First child is placed on top, ending at topHeight. Second one is placed right below it
        getChildAt(0).layout(0, topHeight - getChildAt(0).getMeasuredHeight(), width, topHeight);
        // Requires at least two children; with fewer, getChildAt returns null and layout throws.
        getChildAt(1).layout(0, topHeight, width, topHeight + getChildAt(1).getMeasuredHeight());

        // The rest are aligned to the right and top
        final int childCount = getChildCount();
        for (int i = 2; i < childCount; i++) {
            final View child = getChildAt(i);
            final int height = child.getMeasuredHeight();
            final int systemWindowInsetTop;

            // Apply system window insets if necessary
            if (!child.getFitsSystemWindows() || windowInsets == null) {
                systemWindowInsetTop = 0;
            } else {
                systemWindowInsetTop = windowInsets.getSystemWindowInsetTop();
            }
            child.layout(width - child.getMeasuredWidth(), systemWindowInsetTop,
                    width, height + systemWindowInsetTop);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Without an exact height, the preferred rows shrink one at a time until top and grid fit
        // the given size.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // TODO: check DuoLayout cases for other MeasureSpec modes, if ever need this
            final int cellSize = (width - horizontalPadding * 2 - gutter * (gridColumns - 1)) / gridColumns;
            topHeight = minTopHeight;
            gridHeight = gridRows * (cellSize + gutter) - gutter + horizontalPadding * 2;
            // If even zero rows do not fit, gridHeight goes negative; a negative minTopHeight
            // makes this loop stop later.
            while (topHeight + gridHeight > height) {
                gridHeight -= cellSize + gutter;
            }
            height = topHeight + gridHeight;
            // The split above is not the exact one, so the next exact measure recomputes
            lastHeight = -1;
        } else if (lastWidth != width || lastHeight != height) {

            final int cellSize = (width - horizontalPadding * 2 - gutter * (gridColumns - 1)) / gridColumns;
            // Rows that must be used so the bottom child keeps at least minBottomHeight, e.g.
            // height 1000, minBottom 300, padding 16, gutter 8, cell 200: (1000-300-32+8)/208 = 3.
            // With minBottomHeight unset (-1) no rows are required.
            final int minRows = minBottomHeight < 0 ? 0 : (height - minBottomHeight - horizontalPadding * 2 + gutter) / (cellSize + gutter);
            // The most rows that still leave minTopHeight for the top child.
            final int maxRows = (height - minTopHeight - horizontalPadding * 2 + gutter) / (cellSize + gutter);
            final int rows;

            if (gridRows < minRows) {
                rows = minRows;
                gridHeight = rows * (cellSize + gutter) - gutter + horizontalPadding * 2;
            } else if (gridRows > maxRows) {
                rows = maxRows;
                // Shows a partial row (overflowFraction of a cell) below the last full row,
                // hinting that the grid continues.
                gridHeight = horizontalPadding + rows * (cellSize + gutter) + (int) (cellSize * overflowFraction);
                if (height - gridHeight < minTopHeight) {
                    // Drops one row if the partial row would squeeze the top below its minimum.
                    gridHeight -= cellSize + gutter;
                }
            } else {
                rows = gridRows;
                gridHeight = rows * (cellSize + gutter) - gutter + horizontalPadding * 2;
            }
            topHeight = height - gridHeight;

            lastWidth = width;
            lastHeight = height;
        }

        if (fixedTopHeight != 0) {
            topHeight = fixedTopHeight;
            gridHeight = height - topHeight;
        }

        getChildAt(0).measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(topHeight, MeasureSpec.EXACTLY));

        int bottomHeight = gridHeight;
        if (windowInsets != null) {
            // The bottom child is shortened by the bottom inset, so its content stays above the
            // system bar.
            bottomHeight -= windowInsets.getSystemWindowInsetBottom();
        }
        getChildAt(1).measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(bottomHeight, MeasureSpec.EXACTLY));

        final int childCount = getChildCount();
        for (int i = 2; i < childCount; i++) {
            measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
        }

        setMeasuredDimension(width, height);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof DuoLayout) {
            final DuoLayout layout = (DuoLayout) child;
            // This layout has final configuration controlled by parent
            layout.minTopHeight = minTopHeight;
            layout.minBottomHeight = minBottomHeight;
            layout.horizontalPadding = horizontalPadding;
            layout.gutter = gutter;
            layout.gridRows = gridRows;
            layout.gridColumns = gridColumns;
            layout.overflowFraction = overflowFraction;

            // Copy the parent's measurement state
            layout.lastWidth = lastWidth;
            layout.lastHeight = lastHeight;
            layout.topHeight = topHeight;
            layout.gridHeight = gridHeight;
            layout.windowInsets = windowInsets;
        }
    }

    /**
     * Takes effect only once the size changes or the height is not exact, since an exact measure
     * with an unchanged size reuses the previous split.
     */
    public void setGridRows(int value) {
        gridRows = value;
        requestLayout();
    }

    public void configure(int rows, int columns, float overflow, int minTop, int minBottom, int padding, int gutter) {
        gridRows = rows;
        gridColumns = columns;
        overflowFraction = overflow;
        minTopHeight = minTop;
        minBottomHeight = minBottom;
        horizontalPadding = padding;
        this.gutter = gutter;
        requestLayout();
    }

    public void setTitleHeight(int height) {
        fixedTopHeight = height;
        requestLayout();
    }

    public int getTitleHeight() {
        return topHeight;
    }

    /**
     * The total height the split was made in is kept by the caller; the title keeps its pixels.
     */
    public void setSplit(int totalHeight, int titleHeight) {
        setTitleHeight(titleHeight);
    }

    /**
     * Pins the title at its current height while the split is dragged.
     */
    public void prepareSplit(int titleHeight) {
        setTitleHeight(titleHeight);
    }

    public int getMinimumGridHeight() {
        return minBottomHeight;
    }
}
