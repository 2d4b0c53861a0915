/*
 * Binds the warning screen's three views and its toolbar elevation into NoPremiumWarningFragment,
 * and clears the views on unbind.
 */
package com.lorlatia.reminders.ui.premium;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorlatia.reminders.R;

public class NoPremiumWarningFragment_ViewBinding implements Unbinder {
  private NoPremiumWarningFragment target;

  public NoPremiumWarningFragment_ViewBinding(NoPremiumWarningFragment target, View source) {
    this.target = target;

    target.mParagraphCopy = Utils.findRequiredViewAsType(source, R.id.copy, "field 'mParagraphCopy'", LinearLayout.class);
    target.mCtaBtn = Utils.findRequiredViewAsType(source, R.id.buy_the_app_cta, "field 'mCtaBtn'", Button.class);
    target.mInfoCopy = Utils.findRequiredViewAsType(source, R.id.purchase_info_copy, "field 'mInfoCopy'", TextView.class);

    Context context = source.getContext();
    // getDimensionPixelSize rounds the dimension to whole pixels and returns an int.
    target.mToolbarElevation = context.getResources().getDimensionPixelSize(R.dimen.toolbarElevation);
  }

  @Override
  public void unbind() {
    NoPremiumWarningFragment target = this.target;
    // A second unbind throws here, since the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the view references are cleared; mToolbarElevation keeps its value.
    target.mParagraphCopy = null;
    target.mCtaBtn = null;
    target.mInfoCopy = null;
  }
}
