/*
 * Shows a tile's fill and text colours as tinted swatches. When either row is tapped, it asks
 * TileColorsListener for a colour pick, passing 0 for the tile colour and 1 for the text colour.
 * bind retints both swatches on every call, without comparing against the previous colours.
 */
package com.lorlatia.reminders.ui.tileeditor.components;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorlatia.reminders.R;
import com.lorlatia.reminders.model.ReminderItem;

/**
 * Handles tile coloring in Tile section
 */
public class TileColorsComponent implements TileComponent {

    TextView mTextColor;
    TextView mTileColor;

    private Drawable textTint;
    private Drawable tileTint;

    public TileColorsComponent(LayoutInflater inflater,
                               ViewGroup root,
                               TileColorsListener listener) {
        View component = inflater.inflate(R.layout.item_tileedit_colors, root, false);
        ButterKnife.bind(this, component);

        // Index 2 of the relative compound drawables is the end drawable. The layout must give
        // each row a layer list there containing a layer with id fill, since only that layer is
        // tinted.
        textTint = ((LayerDrawable) mTextColor.getCompoundDrawablesRelative()[2])
                .findDrawableByLayerId(R.id.fill);
        tileTint = ((LayerDrawable) mTileColor.getCompoundDrawablesRelative()[2])
                .findDrawableByLayerId(R.id.fill);

        mTileColor.setOnClickListener(v -> listener.onColorPickRequested(0));
        mTextColor.setOnClickListener(v -> listener.onColorPickRequested(1));

        root.addView(component);
    }

    @Override
    public void bind(ReminderItem tile) {
        textTint.setTint(tile.getTextColor());
        tileTint.setTint(tile.getColor());
    }

    public interface TileColorsListener {

        void onColorPickRequested(int colorType);
    }
}
