/*
 * Looks up the seven views of the activation screen by id into ActivatePurchasesFragment's fields,
 * and unbind sets them back to null.
 */
package com.lorlatia.reminders.ui.premium;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorlatia.reminders.R;

public class ActivatePurchasesFragment_ViewBinding implements Unbinder {
  private ActivatePurchasesFragment target;

  public ActivatePurchasesFragment_ViewBinding(ActivatePurchasesFragment target, View source) {
    this.target = target;

    // Each lookup throws an IllegalStateException naming the field if its id is absent. The typed
    // variant also fails when the view is not of the given class.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mPrimerCopy = Utils.findRequiredViewAsType(source, R.id.copy, "field 'mPrimerCopy'", TextView.class);
    target.mLog = Utils.findRequiredViewAsType(source, R.id.log, "field 'mLog'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mCompletionMsg = Utils.findRequiredViewAsType(source, R.id.completion_msg, "field 'mCompletionMsg'", TextView.class);
    target.mCloseBtn = Utils.findRequiredViewAsType(source, R.id.finish_btn, "field 'mCloseBtn'", Button.class);
    target.mRetryBtn = Utils.findRequiredViewAsType(source, R.id.retry_btn, "field 'mRetryBtn'", Button.class);
  }

  @Override
  public void unbind() {
    ActivatePurchasesFragment target = this.target;
    // Unbinding twice fails here, since the first call nulls target before clearing the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mPrimerCopy = null;
    target.mLog = null;
    target.mProgressBar = null;
    target.mCompletionMsg = null;
    target.mCloseBtn = null;
    target.mRetryBtn = null;
  }
}
