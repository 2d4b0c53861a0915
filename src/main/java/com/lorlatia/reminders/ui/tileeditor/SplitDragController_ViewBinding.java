/*
 * Connects SplitDragController's splitter, drag handle and reset button to the matching ids in the
 * overlay layout.
 */
package com.lorlatia.reminders.ui.tileeditor;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorlatia.reminders.R;

public class SplitDragController_ViewBinding implements Unbinder {

    private SplitDragController target;

    public SplitDragController_ViewBinding(SplitDragController target, View source) {
        this.target = target;

        // Each required lookup throws if its id is missing, so the controller never runs with
        // these views null.
        target.mSplitter = Utils.findRequiredView(source, R.id.splitter, "field 'mSplitter'");
        target.mDragHandle = Utils.findRequiredView(source, R.id.dragHandle, "field 'mDragHandle'");
        target.mCloseBtn = Utils.findRequiredView(source, R.id.resetBtn, "field 'mCloseBtn'");
    }

    @Override
    public void unbind() {
        // Clears only the binding's reference; the controller's view fields remain set.
        target = null;
    }
}
