/*
 * Binds the five views of the purchases screen into ManagePurchasesFragment's fields and clears
 * them on unbind.
 */
package com.lorlatia.reminders.ui.premium;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorlatia.reminders.R;

public class ManagePurchasesFragment_ViewBinding implements Unbinder {
  private ManagePurchasesFragment target;

  public ManagePurchasesFragment_ViewBinding(ManagePurchasesFragment target, View source) {
    this.target = target;

    // A missing id, or a view of the wrong class, makes these lookups throw an
    // IllegalStateException that names the field.
    target.mPurchasesList = Utils.findRequiredViewAsType(source, R.id.purchases_list, "field 'mPurchasesList'", LinearLayout.class);
    target.mBuyTheAppBtn = Utils.findRequiredViewAsType(source, R.id.buy_the_app, "field 'mBuyTheAppBtn'", Button.class);
    target.mActivatePurchasesBtn = Utils.findRequiredViewAsType(source, R.id.activate_purchases, "field 'mActivatePurchasesBtn'", Button.class);
    target.mInfoCopy = Utils.findRequiredViewAsType(source, R.id.purchase_info_copy, "field 'mInfoCopy'", TextView.class);
    target.mSignOut = Utils.findRequiredViewAsType(source, R.id.sign_out, "field 'mSignOut'", TextView.class);
  }

  @Override
  public void unbind() {
    ManagePurchasesFragment target = this.target;
    // Only one unbind is allowed; target is nulled before the fields, so a repeat call throws
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPurchasesList = null;
    target.mBuyTheAppBtn = null;
    target.mActivatePurchasesBtn = null;
    target.mInfoCopy = null;
    target.mSignOut = null;
  }
}
