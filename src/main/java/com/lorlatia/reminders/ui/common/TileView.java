/*
 * A tappable tile that shows one ReminderItem. The item's colour fills an IconDrawable used as the
 * content of a ripple background, its title and text colour go to the text, and its row and column
 * are kept for TileGridLayout. The view also records where the last touch went down, so callers
 * can start effects from that point, or from the centre when none is recorded.
 */
package com.lorlatia.reminders.ui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.RippleDrawable;
import android.support.v4.graphics.PathParser;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import com.lorlatia.aligned.TextView;
import com.lorlatia.reminders.R;
import com.lorlatia.reminders.model.ReminderItem;

public class TileView extends TextView {
    private static final Interpolator INTERPOLATOR = new QuinticEaseOutInterpolator();

    private IconDrawable icon;

    // Read by TileGridLayout when assigning cells
    protected int row = 0;
    /**
     * -1 makes TileGridLayout place the tile in the slot after the previous tile.
     */
    protected int column = -1;

    private float lastClickX = -1;
    private float lastClickY = -1;
    private ReminderItem tile;

    public TileView(Context context) {
        super(context);
        initRipple(context);
    }

    public TileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRipple(context);
    }

    public TileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRipple(context);
    }

    public TileView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initRipple(context);
    }

    private void initRipple(Context context) {
        icon = new IconDrawable(0);
        final RippleDrawable background = new RippleDrawable(
                context.getResources().getColorStateList(R.color.tileRipple), icon, null);
        setBackground(background);
    }

    public void resetLastClick() {
        lastClickX = -1;
        lastClickY = -1;
    }

    public int getColor() {
        return icon.getColor();
    }

    public float getLastClickX() {
        // -1 means no touch is recorded, as at construction and after resetLastClick, and falls
        // back to the view's centre.
        return lastClickX != -1 ? lastClickX : getWidth() / 2;
    }

    public float getLastClickY() {
        return lastClickY != -1 ? lastClickY : getHeight() / 2;
    }

    public ReminderItem getTile() {
        return tile;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only the down position is recorded, and the event still goes to TextView, so click
            // and ripple handling are unchanged.
            lastClickX = event.getX();
            lastClickY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    public void setColor(int color) {
        icon.setColor(color);
    }

    @SuppressLint("RestrictedApi")
    public void setIcon(String iconTag) {
        // Takes SVG path data in IconDrawable's 24x24 frame, and the parsed path replaces the
        // previous one.
        icon.setPath(PathParser.createPathFromPathData(iconTag));
    }

    public void setTile(ReminderItem tile) {
        this.tile = tile;
        // TileGridLayout reads these fields only when it reassigns cells, after a child is added
        // or removed or the column count changes.
        this.row = tile.getRow();
        this.column = tile.getColumn();
        setColor(tile.getColor());
        setTextColor(tile.getTextColor());
        setText(tile.getTitle());
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }
}
