package com.lorlatia.reminders.model.tiles;

import com.lorlatia.reminders.model.ReminderItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The tiles of one screen in a grid of rows and columns. Each tile keeps its cell as row and
 * column; tiles outside the grid are kept but not shown.
 */
public class TileLayout {

    private final int screen;
    private int columnCount;
    private int rowCount;
    private final List<ReminderItem> tiles;

    public TileLayout(int screen, int columnCount, int rowCount, List<ReminderItem> tiles) {
        this.screen = screen;
        this.columnCount = columnCount;
        this.rowCount = rowCount;
        this.tiles = tiles;
    }

    /**
     * Copies the tiles too, so changes to the copy leave this layout as it is.
     */
    public TileLayout(TileLayout other) {
        this(other.screen, other.columnCount, other.rowCount, new ArrayList<>());
        for (ReminderItem tile : other.tiles) {
            tiles.add(new ReminderItem(tile));
        }
    }

    public int getScreen() {
        return screen;
    }

    /**
     * Screen 3 is the timed one ("when"), 1 and 2 are "who" and "what".
     */
    public int getScreenType() {
        return screen;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getSize() {
        return rowCount;
    }

    /**
     * @param rows        new row count
     * @param removeTiles whether tiles in the rows cut off are removed
     */
    public void resize(int rows, boolean removeTiles) {
        rowCount = rows;
        for (int i = tiles.size() - 1; removeTiles && i >= 0; i--) {
            if (tiles.get(i).getRow() >= rows) {
                tiles.remove(i);
            }
        }
    }

    public List<ReminderItem> getTiles() {
        return tiles;
    }
}
