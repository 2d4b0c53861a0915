/*
 * Connects OnboardingActivity's view fields to views under a source view. The constructor keeps
 * the target and assigns mRoot, mScrim, mReminderUi and mChatSheet the values Utils returns for the
 * ids root, scrim, reminderUi and chatSheet, with a label naming each field.
 */
package com.lorlatia.reminders.ui.onboarding;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorlatia.reminders.R;
import com.lorlatia.reminders.ui.common.DuoLayout;
import com.lorlatia.reminders.ui.common.ScrimView;

public class OnboardingActivity_ViewBinding implements Unbinder {
  private OnboardingActivity target;

  public OnboardingActivity_ViewBinding(OnboardingActivity target, View source) {
    this.target = target;

    target.mRoot = Utils.findRequiredViewAsType(source, R.id.root, "field 'mRoot'", ViewGroup.class);
    target.mScrim = Utils.findRequiredViewAsType(source, R.id.scrim, "field 'mScrim'", ScrimView.class);
    target.mReminderUi = Utils.findRequiredViewAsType(source, R.id.reminderUi, "field 'mReminderUi'", DuoLayout.class);
    target.mChatSheet = Utils.findRequiredView(source, R.id.chatSheet, "field 'mChatSheet'");
  }

  @Override
  public void unbind() {
    target = null;
  }
}
