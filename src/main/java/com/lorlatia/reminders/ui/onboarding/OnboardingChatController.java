/*
 * Plays a scripted chat from a ChatFlow into a scrolling message stream and offers reply buttons.
 * The constructor rebuilds already completed steps, then three runnables play each next step in
 * turn. advanceRunnable waits the typing delay, typeRunnable adds a "…" bubble and waits the reply
 * delay, and stepRunnable advances the flow, fills the bubble, shows any replies and loops back.
 * Playback stops once peekNextStep returns null, and a reply click records the reply and notifies
 * the ChatListener. All delays share one handler, so advance, cancelPending and onDestroy drop
 * them together.
 */
package com.lorlatia.reminders.ui.onboarding;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorlatia.reminders.R;
import com.lorlatia.reminders.model.ChatStep;

import java.util.Arrays;

/**
 * Plays back the onboarding chat in the chat sheet and handles the chosen replies.
 */
public class OnboardingChatController implements LifecycleObserver, View.OnClickListener {

    /**
     * These fields are filled by ButterKnife.bind in the constructor, from inside the chat sheet.
     */
    @BindView(R.id.chatHost)
    ViewGroup mMessageStream;

    @BindView(R.id.tilesGroupScrollView)
    ScrollView mScrollView;

    @BindView(R.id.answersScrollView)
    HorizontalScrollView mAnswersScrollView;

    @BindView(R.id.answersGroup)
    ViewGroup mAnswersGroup;

    private final LayoutInflater inflater;
    private final View chatSheet;
    private final View scrim;
    private final ChatFlow flow;
    private final ChatListener listener;

    // UI stuff
    private View currentMessageView; // Bot message that is being typed
    /**
     * The latest user reply bubble, which fast-mode scrolling targets.
     */
    private View lastAnswerView;

    // General
    private Handler handler;
    /**
     * True while a playback chain may still have callbacks queued on the handler.
     */
    private boolean isRunning = false;
    private boolean fastMode = false;

    // Prepared runnables
    private Runnable scrollRunnable; // Scrolls to the latest message
    private Runnable advanceRunnable;
    private Runnable typeRunnable;
    private Runnable stepRunnable;

    private View createMessageView(ChatStep step) {
        TextView messageView = (TextView) inflater.inflate(
                step.isBot() ? R.layout.item_chat_message_bot : R.layout.item_chat_message_user,
                mMessageStream, false);
        messageView.setText(step.getText());
        return messageView;
    }

    public OnboardingChatController(View chatSheet, View scrim, ChatFlow flow, ChatListener listener, boolean isRunning) {
        this.chatSheet = chatSheet;
        this.scrim = scrim;
        this.flow = flow;
        this.listener = listener;
        inflater = LayoutInflater.from(chatSheet.getContext());

        ButterKnife.bind(this, chatSheet);
        // This handler on the constructing thread's looper carries every delayed step and scroll.
        handler = new Handler(Looper.myLooper());
        // A clickable scrim consumes touches aimed at the views behind it.
        scrim.setClickable(true);

        scrollRunnable = new Runnable() {
            @Override
            public void run() {
                // In fast mode with a reply present, the scroll goes to that reply's top minus its
                // end padding. Otherwise it goes to the stream's bottom.
                mScrollView.smoothScrollTo(0, fastMode && lastAnswerView != null
                        ? lastAnswerView.getTop() - lastAnswerView.getPaddingEnd()
                        : mMessageStream.getBottom());
            }
        };

        // Restore flow
        ChatStep[] lastAnswerPrompt = null;
        // Rebuilds bubbles for already completed steps and notifies the listener again for steps
        // marked isShownOnLoad.
        for (ChatStep step : flow.getCompletedSteps()) {
            mMessageStream.addView(createMessageView(step));
            if (step.isShownOnLoad()) {
                this.listener.onStepShown(step);
            }
            // Remembers the latest reply prompt and clears it once a later completed step is one
            // of its replies, so only an unanswered prompt remains.
            if (step.getReplies() != null) {
                lastAnswerPrompt = step.getReplies();
            }
            if (lastAnswerPrompt != null && Arrays.asList(lastAnswerPrompt).contains(step)) {
                lastAnswerPrompt = null;
            }
        }
        if (lastAnswerPrompt != null) {
            // Unanswered replies reappear without animation.
            showReplies(lastAnswerPrompt, false);
        }

        // Prepare runnables for playback
        advanceRunnable = new Runnable() {
            @Override
            public void run() {
                final ChatStep step = flow.peekNextStep();
                if (step != null) {
                    // Fast mode replaces the step's typing delay with 70 ms. A zero delay runs the
                    // next stage inline instead of posting it.
                    long delay = fastMode ? 70L : step.getTypingDelay();
                    if (delay == 0) {
                        typeRunnable.run();
                    } else {
                        handler.postDelayed(typeRunnable, delay);
                    }
                } else {
                    OnboardingChatController.this.isRunning = false;
                }
            }
        };

        typeRunnable = new Runnable() {
            @Override
            public void run() {
                final ChatStep step = flow.peekNextStep();
                if (step != null) {
                    showTypingIndicator();
                    // Fast mode skips the reply delay entirely.
                    long delay = fastMode ? 0L : step.getReplyDelay();
                    if (delay == 0) {
                        stepRunnable.run();
                    } else {
                        handler.postDelayed(stepRunnable, delay);
                    }
                } else {
                    OnboardingChatController.this.isRunning = false;
                }
            }
        };

        stepRunnable = new Runnable() {
            @Override
            public void run() {
                final ChatStep step = flow.peekNextStep();
                if (step != null) {
                    // The flow is advanced first, so the advanceRunnable.run below peeks the
                    // following step.
                    flow.advance();

                    setCurrentText(step.getText());

                    ChatStep[] replies = step.getReplies();
                    if (replies != null) {
                        showReplies(replies, true);
                    }

                    advanceRunnable.run();
                    // The listener is notified only after the next step has been queued or found
                    // missing.
                    listener.onStepShown(step);
                } else {
                    OnboardingChatController.this.isRunning = false;
                }
            }
        };

        // A controller restored while running shows the sheet instantly and scrolls on a later
        // pass.
        if (isRunning) {
            show(false);
            handler.post(scrollRunnable);
        }
    }

    private void setCurrentText(CharSequence text) {
        if (currentMessageView == null) {
            // Nothing happens until a typing bubble exists.
            return;
        }
        ((TextView) currentMessageView).setText(text);
        handler.post(scrollRunnable);
    }

    private void showReplies(ChatStep[] replies, boolean animate) {
        // Any previous buttons are replaced. Each new button carries its ChatStep as its tag for
        // onClick.
        mAnswersGroup.removeAllViews();
        TextView answerBtn;
        for (ChatStep reply : replies) {
            answerBtn = (TextView) inflater.inflate(R.layout.item_chat_reply_btn, mAnswersGroup, false);
            answerBtn.setText(reply.getText());
            answerBtn.setTag(reply);
            answerBtn.setOnClickListener(this);
            mAnswersGroup.addView(answerBtn);
        }
        mAnswersScrollView.setVisibility(View.VISIBLE);
        mAnswersScrollView.setAlpha(1f);
        if (animate) {
            // The replies slide up from their own height over 100 ms, after a 200 ms delay.
            mAnswersScrollView.setTranslationY(mAnswersScrollView.getHeight());
            mAnswersScrollView.animate().translationY(0f).setInterpolator(new LinearOutSlowInInterpolator()).setDuration(100)
                    .setStartDelay(200L).start();
        } else {
            mAnswersScrollView.setTranslationY(0f);
        }
    }

    private void showTypingIndicator() {
        currentMessageView = inflater.inflate(R.layout.item_chat_message_bot, mMessageStream, false);
        ((TextView) currentMessageView).setText("\u2026");
        mMessageStream.addView(currentMessageView);
        handler.post(scrollRunnable);
    }

    public void setFastMode(boolean fastMode) {
        this.fastMode = fastMode;
    }

    public boolean isFastMode() {
        return fastMode;
    }

    public void advance() {
        // Every queued callback on the handler is dropped, scrolls included, before the chain
        // restarts, so two chains never interleave.
        if (isRunning) {
            handler.removeCallbacksAndMessages(null);
        }
        isRunning = true;
        advanceRunnable.run();
    }

    public void show(boolean animate) {
        // A non-animated show only makes the views visible and leaves their alpha and translation
        // as they are.
        scrim.setVisibility(View.VISIBLE);
        chatSheet.setVisibility(View.VISIBLE);
        if (animate) {
            scrim.setAlpha(0f);
            scrim.animate().alpha(1f).setDuration(350L).start();
            chatSheet.setTranslationY(chatSheet.getHeight());
            chatSheet.animate().translationY(0f).setDuration(350L).setInterpolator(new FastOutSlowInInterpolator()).start();
        }
    }

    public void cancelPending() {
        if (isRunning) {
            handler.removeCallbacksAndMessages(null);
            isRunning = false;
        }
    }

    public void hide() {
        // The scrim fades over 200 ms and becomes INVISIBLE only at the end, while the sheet
        // slides down by its own height.
        scrim.animate().alpha(0f).setDuration(200L).withEndAction(new Runnable() {
            @Override
            public void run() {
                scrim.setVisibility(View.INVISIBLE);
            }
        }).start();
        chatSheet.animate().translationY(chatSheet.getHeight()).setDuration(200L).start();
    }

    public void clearReplies() {
        mAnswersScrollView.setVisibility(View.INVISIBLE);
        mAnswersGroup.removeAllViews();
    }

    /**
     * On click to a reply
     *
     * @param v Reply view
     */
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof ChatStep) {
            ChatStep selectedReply = (ChatStep) tag;
            // Reply id 15 is neither echoed into the stream nor recorded in the flow.
            if (selectedReply.getId() != 15) {
                lastAnswerView = createMessageView(selectedReply);
                flow.onStepCompleted(selectedReply);
                mMessageStream.addView(lastAnswerView);
            }
            // Replies with code ".k" stay on screen.
            if (!".k".equals(selectedReply.getCode())) {
                clearReplies();
            }
            // onStepShown runs before onAnswerChosen, so the step's actions happen before the
            // listener advances the chat.
            listener.onStepShown(selectedReply);
            listener.onAnswerChosen(selectedReply);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // After this the handler is null, so the controller must not be advanced again.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    /**
     * Callbacks into the host for each shown step and each chosen reply.
     */
    public interface ChatListener {
        void onStepShown(ChatStep justShownStep);
        void onAnswerChosen(ChatStep selectedReply);
    }
}
