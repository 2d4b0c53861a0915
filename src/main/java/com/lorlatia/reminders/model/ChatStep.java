package com.lorlatia.reminders.model;

/**
 * One entry of the onboarding chat: a bot message, shown after its typing delay and followed by
 * its replies after the reply delay, or a reply button, whose code names the step it leads to.
 * An action id, when set, tells the activity what to do with the form once the step is shown.
 */
public class ChatStep {

    private final CharSequence text;
    private final boolean bot;
    private final String code;
    private final long typingDelay;
    private final long replyDelay;
    private final ChatStep[] replies;
    private int id;
    private boolean shownOnLoad;

    private ChatStep(CharSequence text, boolean bot, String code, long typingDelay, long replyDelay, ChatStep[] replies) {
        this.text = text;
        this.bot = bot;
        this.code = code;
        this.typingDelay = typingDelay;
        this.replyDelay = replyDelay;
        this.replies = replies;
    }

    public static ChatStep message(CharSequence text, long typingDelay, long replyDelay, ChatStep... replies) {
        return new ChatStep(text, true, null, typingDelay, replyDelay, replies.length == 0 ? null : replies);
    }

    public static ChatStep reply(CharSequence text, String code) {
        return new ChatStep(text, false, code, 0, 0, null);
    }

    public ChatStep withAction(int id) {
        return withAction(id, false);
    }

    /**
     * @param shownOnLoad whether the action runs again when the chat is rebuilt
     */
    public ChatStep withAction(int id, boolean shownOnLoad) {
        this.id = id;
        this.shownOnLoad = shownOnLoad;
        return this;
    }

    public CharSequence getText() {
        return text;
    }

    public boolean isBot() {
        return bot;
    }

    public String getCode() {
        return code;
    }

    public int getId() {
        return id;
    }

    public boolean isShownOnLoad() {
        return shownOnLoad;
    }

    public long getTypingDelay() {
        return typingDelay;
    }

    public long getReplyDelay() {
        return replyDelay;
    }

    public ChatStep[] getReplies() {
        return replies;
    }
}
