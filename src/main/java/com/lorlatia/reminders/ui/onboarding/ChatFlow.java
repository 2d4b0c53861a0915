package com.lorlatia.reminders.ui.onboarding;

import com.lorlatia.reminders.model.ChatStep;

import java.util.List;

/**
 * Manages user progress in onboarding flow (well, another {@link ChatStep} stream, really)
 */
public interface ChatFlow {

    /**
     * Mark the provided step completed.
     *
     * @param step the step that has been completed
     */
    void onStepCompleted(ChatStep step);

    /**
     * Retrieve completed steps
     *
     * @return submitted steps
     */
    List<ChatStep> getCompletedSteps();

    /**
     * Peek the next expected step in user's input
     *
     * @return next step in the flow or null if the flow is over
     */
    ChatStep peekNextStep();

    /**
     * Advance the flow, saving the {@link #peekNextStep()} to completed steps
     */
    void advance();
}
