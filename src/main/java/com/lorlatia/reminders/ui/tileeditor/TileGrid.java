package com.lorlatia.reminders.ui.tileeditor;

import android.graphics.Typeface;
import android.view.ViewGroup;

import com.lorlatia.reminders.R;
import com.lorlatia.reminders.model.ReminderItem;
import com.lorlatia.reminders.model.tiles.TileLayout;
import com.lorlatia.reminders.ui.common.TileGridLayout;
import com.lorlatia.reminders.ui.common.TileView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a tile layout as a grid in which every cell can be tapped: a tile to edit it (long press
 * to move it), an empty cell to add one; while a tile is moved, the next cell tapped takes it.
 */
public class TileGrid {

    private static final int MAX_ROWS = 30;

    private final ViewGroup container;
    private final TileGridListener listener;
    private final Typeface typeface;
    private final int spacing;

    private TileLayout layout;
    private final List<TileView> tileViews = new ArrayList<>();
    private TileView movingTile;

    public TileGrid(ViewGroup container, TileGridListener listener, Typeface typeface) {
        this.container = container;
        this.listener = listener;
        this.typeface = typeface;
        spacing = container.getResources().getDimensionPixelSize(R.dimen.tileSpacing);
    }

    public void setLayout(TileLayout layout) {
        this.layout = layout;
        movingTile = null;
        build();
    }

    /**
     * @return a copy of the layout as shown, which later changes leave as it is
     */
    public TileLayout getLayout() {
        sync();
        return new TileLayout(layout);
    }

    public boolean addRow() {
        if (layout.getRowCount() >= MAX_ROWS) {
            return false;
        }
        sync();
        layout.resize(layout.getRowCount() + 1, false);
        build();
        return true;
    }

    public boolean removeRow(boolean removeTiles) {
        if (layout.getRowCount() == 0) {
            return false;
        }
        sync();
        layout.resize(layout.getRowCount() - 1, removeTiles);
        build();
        return true;
    }

    /**
     * Adds the tile in its cell and opens it for its first edit.
     */
    public void addTile(ReminderItem tile) {
        sync();
        layout.getTiles().add(tile);
        build();
        listener.editTile(getTileView(tile.getRow(), tile.getColumn()), true);
    }

    public void removeTileView(TileView view) {
        tileViews.remove(view);
        refresh();
    }

    public TileView getTileView(int row, int column) {
        for (TileView view : tileViews) {
            if (view.getRow() == row && view.getColumn() == column) {
                return view;
            }
        }
        return null;
    }

    public void setMovingTile(TileView view) {
        movingTile = view;
        if (view != null) {
            view.setAlpha(0.5F);
        }
    }

    /**
     * Shows the tiles the views hold now.
     */
    public void refresh() {
        sync();
        build();
    }

    public int getRowHeight() {
        int columns = layout.getColumnCount();
        return (container.getWidth() - spacing * (columns - 1)) / columns;
    }

    public int getRowSpacing() {
        return spacing;
    }

    private void sync() {
        // Tiles outside the shown grid have no view and are kept as they are
        for (int i = layout.getTiles().size() - 1; i >= 0; i--) {
            ReminderItem tile = layout.getTiles().get(i);
            if (tile.getRow() < layout.getRowCount() && tile.getColumn() < layout.getColumnCount()) {
                layout.getTiles().remove(i);
            }
        }
        for (TileView view : tileViews) {
            layout.getTiles().add(view.getTile());
        }
    }

    /**
     * Makes a view for each cell, in rows from the top, as TileGridLayout expects them.
     */
    private void build() {
        container.removeAllViews();
        tileViews.clear();
        TileGridLayout grid = new TileGridLayout(container.getContext(), layout.getColumnCount(), spacing);
        for (int row = 0; row < layout.getRowCount(); row++) {
            for (int column = 0; column < layout.getColumnCount(); column++) {
                ReminderItem tile = null;
                for (ReminderItem t : layout.getTiles()) {
                    if (t.getRow() == row && t.getColumn() == column) {
                        tile = t;
                    }
                }
                TileView view = new TileView(container.getContext());
                view.setTypeface(typeface);
                if (tile != null) {
                    view.setTile(tile);
                    view.setOnLongClickListener(v -> {
                        if (movingTile == null) {
                            listener.onMoveStarted(view.getTile());
                        }
                        return true;
                    });
                    tileViews.add(view);
                } else {
                    view.setTile(ReminderItem.placeholder("+", 0, 0, 0xffbdbdbd).setGroup(row).setOffset(column));
                }
                view.setOnClickListener(v -> onCellClicked(view));
                grid.addView(view);
            }
        }
        container.addView(grid);
    }

    private void onCellClicked(TileView view) {
        if (movingTile != null) {
            moveTo(view.getRow(), view.getColumn());
        } else if (tileViews.contains(view)) {
            listener.editTile(view, false);
        } else {
            listener.chooseNewTileType(view.getRow(), view.getColumn());
        }
    }

    /**
     * Puts the moving tile in the cell; a tile there takes the moving tile's old cell.
     */
    private void moveTo(int row, int column) {
        ReminderItem moved = movingTile.getTile();
        movingTile = null;
        if (moved.getRow() == row && moved.getColumn() == column) {
            // Dropped where it was: nothing changed
            listener.onTileMoved(moved);
        } else {
            TileView other = getTileView(row, column);
            if (other != null) {
                other.getTile().setGroup(moved.getRow()).setOffset(moved.getColumn());
            }
            moved.setGroup(row).setOffset(column);
            refresh();
        }
        listener.onMoveFinished();
    }

    public interface TileGridListener {

        void onMoveStarted(ReminderItem movedTile);

        void onTileMoved(ReminderItem newPosition);

        void onMoveFinished();

        void editTile(TileView view, boolean initialEdit);

        void chooseNewTileType(int row, int column);
    }
}
