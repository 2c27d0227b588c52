// Stand-in for Geyser's Cumulus form API: a Bedrock form with a title, a text and buttons.
package org.geysermc.cumulus.form;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.geysermc.cumulus.response.SimpleFormResponse;

public final class SimpleForm {
    private final Builder builder;

    private SimpleForm(Builder builder) {
        this.builder = builder;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String title() {
        return builder.title;
    }

    public String content() {
        return builder.content;
    }

    /**
     * Plain button texts, where Cumulus returns ButtonComponent objects.
     */
    public List<String> buttons() {
        return builder.buttons;
    }

    /** What the Bedrock client does when the player presses a button. */
    public void respond(int button) {
        if (builder.handler != null) builder.handler.accept(new SimpleFormResponse(button));
    }

    public static final class Builder {
        private String title = "";
        private String content = "";
        private final List<String> buttons = new ArrayList<>();
        /**
         * Only the valid-result handler exists; Cumulus also offers closed and invalid result
         * handlers.
         */
        private Consumer<SimpleFormResponse> handler;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder button(String text) {
            buttons.add(text);
            return this;
        }

        public Builder validResultHandler(Consumer<SimpleFormResponse> handler) {
            this.handler = handler;
            return this;
        }

        public SimpleForm build() {
            return new SimpleForm(this);
        }
    }
}
