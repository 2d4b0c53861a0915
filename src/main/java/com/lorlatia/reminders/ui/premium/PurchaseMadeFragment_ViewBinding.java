/*
 * Links PurchaseMadeFragment's view fields to the views of its inflated layout. ButterKnife.bind
 * finds this class by name and calls the constructor. All four views and the toolbar elevation are
 * therefore set before the rest of onCreateView runs. Each view lookup goes through Utils.findRequiredViewAsType, with
 * a label naming the field.
 */
package com.lorlatia.reminders.ui.premium;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorlatia.reminders.R;

public class PurchaseMadeFragment_ViewBinding implements Unbinder {
    private PurchaseMadeFragment target;

    public PurchaseMadeFragment_ViewBinding(PurchaseMadeFragment target, View source) {
        this.target = target;

        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
        target.mParagraphCopy = Utils.findRequiredViewAsType(source, R.id.copy, "field 'mParagraphCopy'", LinearLayout.class);
        target.mCtaBtn = Utils.findRequiredViewAsType(source, R.id.continue_with_activation_cta, "field 'mCtaBtn'", Button.class);
        target.mInfoCopy = Utils.findRequiredViewAsType(source, R.id.purchase_info_copy, "field 'mInfoCopy'", TextView.class);
        // getDimensionPixelSize gives whole pixels, which the fragment passes to setTranslationZ.
        target.mToolbarElevation = source.getContext().getResources().getDimensionPixelSize(R.dimen.toolbarElevation);
    }

    @Override
    public void unbind() {
        PurchaseMadeFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitle = null;
        target.mParagraphCopy = null;
        target.mCtaBtn = null;
        target.mInfoCopy = null;
    }

}
