/*
 * Connects OnboardingChatController's four view fields to views under a source view. The
 * constructor keeps the target and assigns mMessageStream, mScrollView, mAnswersScrollView and
 * mAnswersGroup the values Utils returns for the ids chatHost, tilesGroupScrollView,
 * answersScrollView and answersGroup, each with a label naming its field.
 */
package com.lorlatia.reminders.ui.onboarding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorlatia.reminders.R;

public class OnboardingChatController_ViewBinding implements Unbinder {
  private OnboardingChatController target;

  public OnboardingChatController_ViewBinding(OnboardingChatController target, View source) {
    this.target = target;

    target.mMessageStream = Utils.findRequiredViewAsType(source, R.id.chatHost, "field 'mMessageStream'", ViewGroup.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.tilesGroupScrollView, "field 'mScrollView'", ScrollView.class);
    target.mAnswersScrollView = Utils.findRequiredViewAsType(source, R.id.answersScrollView, "field 'mAnswersScrollView'", HorizontalScrollView.class);
    target.mAnswersGroup = Utils.findRequiredViewAsType(source, R.id.answersGroup, "field 'mAnswersGroup'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    target = null;
  }
}
