/*
 * Finds the tile editor's views inside the given source view and stores them, along with several
 * resource dimensions and a font, in the activity's fields, all in one constructor call. Every
 * view lookup is required, so a layout without one of these ids throws an exception naming the
 * field, and no later field is set. The activity's fields can only be used after this constructor
 * has run.
 */
package com.lorlatia.reminders.ui.tileeditor;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import android.support.v4.content.res.ResourcesCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorlatia.reminders.R;
import com.lorlatia.reminders.ui.common.DuoLayout;

/**
 * View binding for {@link TileEditorActivity}
 */
public class TileEditorActivity_ViewBinding implements Unbinder {

    /**
     * The bound activity, held only so that unbind can drop it.
     */
    private TileEditorActivity target;

    public TileEditorActivity_ViewBinding(TileEditorActivity activity, View source) {
        target = activity;

        // Each lookup searches only the source view's hierarchy. The typed form also casts the
        // view to the given class, so a view of the wrong kind fails here rather than at first
        // use.
        activity.mRoot = Utils.findRequiredViewAsType(source, R.id.root, "field 'mRoot'", ViewGroup.class);
        activity.mBackBtn = Utils.findRequiredView(source, R.id.backBtn, "field 'mBackBtn'");
        activity.mDuoLayout = Utils.findRequiredViewAsType(source, R.id.duoLayout, "field 'mDuoLayout'", DuoLayout.class);
        activity.mHeader = Utils.findRequiredViewAsType(source, R.id.header, "field 'mHeader'", ViewGroup.class);
        activity.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
        activity.mScrollView = Utils.findRequiredViewAsType(source, R.id.tilesGroupScrollView, "field 'mScrollView'",
                ScrollView.class);
        activity.mTilesGroup = Utils.findRequiredViewAsType(source, R.id.tilesGroup, "field 'mTilesGroup'", ViewGroup.class);
        activity.mRowAdd = Utils.findRequiredViewAsType(source, R.id.row_add, "field 'mRowAdd'", Button.class);
        activity.mRowDelete = Utils.findRequiredViewAsType(source, R.id.row_delete, "field 'mRowDelete'", Button.class);
        activity.mMoveHint = Utils.findRequiredView(source, R.id.move_hint, "field 'mMoveHint'");
        activity.mCancelMoveBtn = Utils.findRequiredViewAsType(source, R.id.move_cancel_btn, "field 'mCancelMoveBtn'",
                Button.class);

        // Dimensions and the font are read through the source view's context.
        Context context = source.getContext();
        Resources res = context.getResources();

        // The elevation stays a float in pixels, while the three values below are rounded to whole
        // pixel sizes.
        activity.mElevation = res.getDimension(R.dimen.toolbarElevation);
        activity.mMinTitleAutoHeight = res.getDimensionPixelSize(R.dimen.duoLayoutMinAutoSplit);
        activity.mMaxTitleAutoHeight = res.getDimensionPixelSize(R.dimen.duoLayoutMaxAutoSplit);
        activity.mTileSpacing = res.getDimensionPixelSize(R.dimen.tileSpacing);

        // ResourcesCompat.getFont is called with the view's context and a font resource; its result is stored as the
        // typeface.
        activity.mTypeface = ResourcesCompat.getFont(context, R.font.tex_gyro_heros_bold);
    }

    @Override
    public void unbind() {
        // Only this binding's reference is cleared; the activity's fields keep their views and
        // resources.
        target = null;
    }
}
