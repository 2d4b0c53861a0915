/*
 * Lays out TileView children in a grid with a fixed number of columns and equal-height cells.
 * onMeasure derives the column edges, cell height and gap from the offered width, calls
 * assignCells to give each child a row and a column, and measures each child to its cell. onLayout
 * places the children from those arrays, so it relies on a measure pass having run. Cell
 * assignments stay cached until children are added or removed or the column count changes.
 */
package com.lorlatia.reminders.ui.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class TileGridLayout extends ViewGroup {
    private int columns = 4;
    private int spacing = 0;

    private int gap;
    private int cellHeight;
    private int[] columnLefts;
    private int[] columnRights;
    private int[] columnWidthSpecs;

    private int[] rowIndices;
    private int[] columnIndices;

    private boolean needsLayout = true;
    private int rowCount;

    public TileGridLayout(Context context, int columns, int spacing) {
        super(context);
        this.columns = columns;
        this.spacing = spacing;
    }

    /**
     * Walks the children in order and casts each one to TileView. A tile whose row exceeds every
     * row seen so far starts a new group, and a tile with column -1 takes the slot after the
     * previous tile. Slots past the last column wrap into extra rows, and rowShift pushes later
     * groups below them. For example, with 4 columns, six row-0 auto tiles fill rows 0 and 1, and
     * a following row-1 tile lands in row 2, column 0.
     */
    private void assignCells() {
        // The cells are cached; setColumns and adding or removing children mark them stale.
        if (!needsLayout) return;
        final int childCount = getChildCount();
        if (rowIndices == null || rowIndices.length != childCount) {
            rowIndices = new int[childCount];
            columnIndices = new int[childCount];
        }

        rowCount = 0;
        int maxExistingRow = -1;
        int rowShift = 0;
        int lastFreeColumn = -1;
        for (int childIndex = 0; childIndex < childCount; ++childIndex) {
            TileView tile = (TileView) getChildAt(childIndex);
            if (tile.row > maxExistingRow) {
                maxExistingRow = tile.row;
                // For the first tile lastFreeColumn is -1, and -1 / columns truncates to 0, so no
                // shift is added.
                rowShift += lastFreeColumn / columns;
                lastFreeColumn = -1;
            }
            if (tile.column == -1) {
                ++lastFreeColumn;
            } else {
                lastFreeColumn = tile.column;
            }
            rowIndices[childIndex] = (maxExistingRow + rowShift) + lastFreeColumn / columns;
            columnIndices[childIndex] = lastFreeColumn % columns;
            if (rowIndices[childIndex] >= rowCount) {
                rowCount = rowIndices[childIndex] + 1;
            }
        }

        needsLayout = false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            getChildAt(i).layout(
                    columnLefts[columnIndices[i]], rowIndices[i] * (cellHeight + gap),
                    columnRights[columnIndices[i]], rowIndices[i] * (cellHeight + gap) + cellHeight
            );
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int availableWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int availableWidthWithoutSpacing = availableWidth - spacing * (columns - 1);
        cellHeight = availableWidthWithoutSpacing / this.columns;
        gap = spacing;
        // When the spacing is large relative to the cell, the gap shrinks to about a quarter of
        // the spacing. For example, width 400, 4 columns and spacing 8 give cell 94; since 128 >
        // 94, the gap becomes 2 and the cell 98.
        if (spacing * 16 > cellHeight) {
            gap = (spacing + 2) / 4;
            availableWidthWithoutSpacing = availableWidth - gap * (columns - 1);
            cellHeight = availableWidthWithoutSpacing / columns;
        }
        if (columnLefts == null || columnLefts.length != columns) {
            columnLefts = new int[columns];
            columnRights = new int[columns];
            columnWidthSpecs = new int[columns];
        }
        for (int i = 0; i < columns; ++i) {
            // Edges are rounded from fractional positions, so the remainder spreads across columns
            // and column widths differ by at most one pixel. For example, 394 pixels over 4
            // columns with gap 2 put column 0 at 0 to 99 and column 1 at 101 to 199.
            columnLefts[i] = (int) (availableWidthWithoutSpacing * i / (float) columns + 0.5f) + gap * i;
            columnRights[i] = (int) (availableWidthWithoutSpacing * (i + 1) / (float) columns + 0.5f) + gap * i;
            columnWidthSpecs[i] = MeasureSpec.makeMeasureSpec(columnRights[i] - columnLefts[i], MeasureSpec.EXACTLY);
        }

        final int childCount = getChildCount();
        assignCells();

        final int dstWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int dstHeight;
        if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.EXACTLY) {
            dstHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        } else {
            // With no children rowCount is 0 and the height is 0.
            dstHeight = Math.max(0, cellHeight * rowCount + gap * (rowCount - 1));
        }
        setMeasuredDimension(dstWidth, dstHeight);

        final int cellHeightSpec = View.MeasureSpec.makeMeasureSpec(cellHeight, View.MeasureSpec.EXACTLY);
        for (int i = 0; i < childCount; ++i) {
            getChildAt(i).measure(columnWidthSpecs[columnIndices[i]], cellHeightSpec);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        needsLayout = true;
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        needsLayout = true;
    }

    public void setColumns(int columns) {
        this.columns = columns;
        needsLayout = true;
        requestLayout();
    }

    public void setSpacing(int spacing) {
        // Spacing changes only pixel sizes, not the row and column assignments, so the cached
        // cells stay valid.
        this.spacing = spacing;
        requestLayout();
    }
}
