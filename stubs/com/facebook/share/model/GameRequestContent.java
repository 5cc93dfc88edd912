// Stand-in for the Facebook SDK's GameRequestContent (no Facebook app or server here).
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only a message and a recipient list, which the builder copies when set and which starts
 * empty; the SDK's class also carries a title, data and filters.
 */
public final class GameRequestContent {
    private final String message;
    private final List<String> recipients;

    private GameRequestContent(String message, List<String> recipients) {
        this.message = message;
        this.recipients = recipients;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getRecipients() {
        return recipients;
    }

    public static final class Builder {
        private String message;
        private List<String> recipients = new ArrayList<>();

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            this.recipients = new ArrayList<>(recipients);
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(message, recipients);
        }
    }
}
