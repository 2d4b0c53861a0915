/*
 * Connects ThankYouFragment's six view fields to views found under the root and loads its bold
 * font; unbind clears those views, and a binding may be cleared only once. Each lookup throws with
 * the field's name if the ID is missing or the view has another class.
 */
package com.lorlatia.reminders.ui.purchase;

import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorlatia.reminders.R;

public class ThankYouFragment_ViewBinding implements Unbinder {
  private ThankYouFragment target;

  public ThankYouFragment_ViewBinding(ThankYouFragment target, View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mCopy1 = Utils.findRequiredViewAsType(source, R.id.copy1, "field 'mCopy1'", TextView.class);
    target.mCopy2 = Utils.findRequiredViewAsType(source, R.id.copy2, "field 'mCopy2'", TextView.class);
    target.mCtaBtn = Utils.findRequiredViewAsType(source, R.id.converted_cta, "field 'mCtaBtn'", Button.class);
    target.mInfoCopy2 = Utils.findRequiredViewAsType(source, R.id.purchase_info_copy_2, "field 'mInfoCopy2'", TextView.class);
    target.mInfoCopy3 = Utils.findRequiredViewAsType(source, R.id.purchase_info_copy_3, "field 'mInfoCopy3'", TextView.class);
    target.mTypeface = ResourcesCompat.getFont(source.getContext(), R.font.tex_gyro_heros_bold);
  }

  @Override
  public void unbind() {
    ThankYouFragment target = this.target;
    // Throws on a second call because the first set target to null; mTypeface stays set when the
    // views are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mCopy1 = null;
    target.mCopy2 = null;
    target.mCtaBtn = null;
    target.mInfoCopy2 = null;
    target.mInfoCopy3 = null;
  }
}
