/*
 * Connects a PurchasesFragment's fields to views found under a given root view and loads two
 * fonts, then clears the view fields again on unbind. Each lookup goes through Butter Knife's
 * Utils, which throws an exception naming the field when the ID is missing or, for typed lookups,
 * the view has another class. The binding keeps the fragment as its target until unbind, which may
 * run only once.
 */
package com.lorlatia.reminders.ui.purchase;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorlatia.reminders.R;

public class PurchasesFragment_ViewBinding implements Unbinder {
  private PurchasesFragment target;

  /**
   * Every view is required, so the fragment's layout must contain all the IDs below, including the
   * six price labels and the five tiles.
   */
  public PurchasesFragment_ViewBinding(PurchasesFragment target, View source) {
    this.target = target;

    // mLoading, mError, mMoreOptionsBtn and mSpacer are taken as plain View, with no type check.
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
    target.mPriceLabelEverythingNoPromo = Utils.findRequiredViewAsType(source, R.id.price_everything_without_promo_code, "field 'mPriceLabelEverythingNoPromo'", TextView.class);
    // Array order follows this list, so index 0 is the everybit early price and index 5 the full
    // pro price; any code indexing mPriceLabels depends on this order.
    target.mPriceLabels = Utils.arrayOf(new TextView[] { 
        Utils.findRequiredViewAsType(source, R.id.price_everybit_early, "field 'mPriceLabels'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.price_singleapp_early, "field 'mPriceLabels'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.price_pro_early, "field 'mPriceLabels'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.price_everything_early, "field 'mPriceLabels'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.price_superbacker_early, "field 'mPriceLabels'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.price_pro_full, "field 'mPriceLabels'", TextView.class)
     });
    // Five tiles in a fixed order from everybit to superbacker, a separate list from the six price
    // labels.
    target.mTiles = Utils.arrayOf(new ViewGroup[] {
        Utils.findRequiredViewAsType(source, R.id.purchase_everybit, "field 'mTiles'", ViewGroup.class),
        Utils.findRequiredViewAsType(source, R.id.purchase_yearofpro, "field 'mTiles'", ViewGroup.class),
        Utils.findRequiredViewAsType(source, R.id.purchase_pro, "field 'mTiles'", ViewGroup.class),
        Utils.findRequiredViewAsType(source, R.id.purchase_everything, "field 'mTiles'", ViewGroup.class),
        Utils.findRequiredViewAsType(source, R.id.purchase_superbacker, "field 'mTiles'", ViewGroup.class)
     });
    // Both fonts are resolved from the root view's context on each bind.
    Context context = source.getContext();
    target.mTypefaceBold = ResourcesCompat.getFont(context, R.font.tex_gyro_heros_bold);
    target.mTypefaceRegular = ResourcesCompat.getFont(context, R.font.tex_gyro_heros_regular);
  }

  @Override
  public void unbind() {
    PurchasesFragment target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only view fields are cleared; mTypefaceBold and mTypefaceRegular keep their values.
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
    target.mPriceLabelEverythingNoPromo = null;
    target.mPriceLabels = null;
    target.mTiles = null;
  }
}
