package com.lorlatia.reminders.model;

import com.lorlatia.reminders.model.tiles.TileLayout;

/**
 * One undo step of the tile editor: either a tile layout or a title / tiles split.
 */
public class FlowState {

    private TileLayout layout;
    private int totalHeight;
    private int titleHeight;

    public FlowState(TileLayout layout) {
        this.layout = layout;
    }

    public FlowState(int totalHeight, int titleHeight) {
        this.totalHeight = totalHeight;
        this.titleHeight = titleHeight;
    }

    public TileLayout getLayout() {
        return layout;
    }

    public int getTotalHeight() {
        return totalHeight;
    }

    public int getTitleHeight() {
        return titleHeight;
    }
}
