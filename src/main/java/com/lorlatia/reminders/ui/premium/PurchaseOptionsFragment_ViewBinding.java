/*
 * Looks up each view of the purchase options screen inside a given root and stores it in the
 * fragment's fields, then reads a toolbar elevation dimension and two fonts from resources. The
 * constructor does all lookups at once and fails with the quoted field description when a required
 * view is absent. unbind reverses the view assignments so the fragment no longer holds those
 * views, and it may run only once per binding.
 */
package com.lorlatia.reminders.ui.premium;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import android.support.v4.content.res.ResourcesCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorlatia.reminders.R;

/**
 * Holds the fragment between construction and unbind; a null target marks the binding as already
 * released.
 */
public class PurchaseOptionsFragment_ViewBinding implements Unbinder {
  private PurchaseOptionsFragment target;

  /**
   * Every lookup searches source by id, so source must be the inflated root that contains all of
   * these ids.
   */
  public PurchaseOptionsFragment_ViewBinding(PurchaseOptionsFragment target, View source) {
    this.target = target;

    target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", ViewGroup.class);
    target.mLoading = Utils.findRequiredView(source, R.id.loading, "field 'mLoading'");
    target.mError = Utils.findRequiredView(source, R.id.error, "field 'mError'");
    target.mErrorText = Utils.findRequiredViewAsType(source, R.id.error_text, "field 'mErrorText'", TextView.class);
    target.mRetryBtn = Utils.findRequiredViewAsType(source, R.id.retry, "field 'mRetryBtn'", Button.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mDealsText = Utils.findRequiredViewAsType(source, R.id.deals_text, "field 'mDealsText'", TextView.class);
    target.mMoreOptionsBtn = Utils.findRequiredView(source, R.id.more_options, "field 'mMoreOptionsBtn'");
    target.mSpacer = Utils.findRequiredView(source, R.id.spacer, "field 'mSpacer'");
    target.mFaqTitle = Utils.findRequiredViewAsType(source, R.id.faq_title, "field 'mFaqTitle'", TextView.class);
    target.mTileRowOne = Utils.findRequiredViewAsType(source, R.id.tiles_highlighted, "field 'mTileRowOne'", ViewGroup.class);
    target.mTileRowTwo = Utils.findRequiredViewAsType(source, R.id.tiles_secondary, "field 'mTileRowTwo'", ViewGroup.class);
    // Six price labels go into one array whose index positions follow the argument order here, so
    // reordering these lookups changes which label each index refers to.
    target.mPriceLabels = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.price_everybit_early, "field 'mPriceLabels'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.price_singleapp_early, "field 'mPriceLabels'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.price_pro_early, "field 'mPriceLabels'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.price_everything_early, "field 'mPriceLabels'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.price_superbacker_early, "field 'mPriceLabels'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.price_pro_full, "field 'mPriceLabels'", TextView.class));
    // Five tile groups are indexed in the same fixed argument order; this array has one element
    // fewer than the price labels.
    target.mTiles = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.purchase_everybit, "field 'mTiles'", ViewGroup.class),
        Utils.findRequiredViewAsType(source, R.id.purchase_yearofpro, "field 'mTiles'", ViewGroup.class),
        Utils.findRequiredViewAsType(source, R.id.purchase_pro, "field 'mTiles'", ViewGroup.class),
        Utils.findRequiredViewAsType(source, R.id.purchase_everything, "field 'mTiles'", ViewGroup.class),
        Utils.findRequiredViewAsType(source, R.id.purchase_superbacker, "field 'mTiles'", ViewGroup.class));

    // Non-view values come from the root view's context, so they reflect that context's
    // configuration and theme.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.mToolbarElevation = res.getDimensionPixelSize(R.dimen.toolbarElevation);
    target.mTypefaceBold = ResourcesCompat.getFont(context, R.font.tex_gyro_heros_bold);
    target.mTypefaceRegular = ResourcesCompat.getFont(context, R.font.tex_gyro_heros_regular);
  }

  @Override
  public void unbind() {
    PurchaseOptionsFragment target = this.target;
    // A second unbind call fails here instead of nulling fields of a target that is already gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only view references are cleared; the elevation and the two typefaces stay assigned on the
    // fragment.
    target.mContent = null;
    target.mLoading = null;
    target.mError = null;
    target.mErrorText = null;
    target.mRetryBtn = null;
    target.mTitle = null;
    target.mDealsText = null;
    target.mMoreOptionsBtn = null;
    target.mSpacer = null;
    target.mFaqTitle = null;
    target.mTileRowOne = null;
    target.mTileRowTwo = null;
    target.mPriceLabels = null;
    target.mTiles = null;
  }
}
