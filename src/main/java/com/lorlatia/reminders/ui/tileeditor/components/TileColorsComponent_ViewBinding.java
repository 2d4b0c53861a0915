/*
 * Assigns the text-colour and tile-colour rows of a TileColorsComponent from its inflated layout
 * when the component calls ButterKnife.bind. Both lookups are required and typed as TextView, so a
 * missing id throws with the field's name.
 */
package com.lorlatia.reminders.ui.tileeditor.components;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorlatia.reminders.R;

/**
 * View bindings for {@link TileColorsComponent}
 */

public class TileColorsComponent_ViewBinding implements Unbinder {

    private TileColorsComponent target;

    public TileColorsComponent_ViewBinding(TileColorsComponent target, View source) {
        this.target = target;

        target.mTextColor = Utils.findRequiredViewAsType(source, R.id.textColor, "field 'mTextColor'", TextView.class);
        target.mTileColor = Utils.findRequiredViewAsType(source, R.id.tileColor, "field 'mTileColor'", TextView.class);
    }

    @Override
    public void unbind() {
        target = null;
    }
}
