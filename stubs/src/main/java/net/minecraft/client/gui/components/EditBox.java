// Stand-in for the game's client (Minecraft 1.20.1), which can't be had here: a one-line text field.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private Predicate<String> filter = text -> true;
    private Consumer<String> responder;
    private String suggestion;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    /** setMaxLength(int). */
    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            // Truncation here does not tell the responder, unlike the game's.
            value = value.substring(0, maxLength);
        }
    }

    /** setValue(String): a value the filter refuses is not taken. */
    public void m_94144_(String text) {
        if (!filter.test(text)) {
            return;
        }
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) {
            responder.accept(value);
        }
    }

    /** getValue(). */
    public String m_94155_() {
        return value;
    }

    /** setResponder(Consumer<String>): told each new value. */
    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    /** setFilter(Predicate<String>). */
    public void m_94153_(Predicate<String> filter) {
        this.filter = filter;
    }

    /** setSuggestion(String): grey hint after the text. */
    public void m_94167_(String suggestion) {
        this.suggestion = suggestion;
    }

    public String getSuggestion() {
        return suggestion;
    }

    /** Typed text goes at the end, within the max length. */
    public void insertText(String text) {
        // Always appends at the end; the game inserts at the cursor.
        String next = value + text;
        m_94144_(next.length() > maxLength ? next.substring(0, maxLength) : next);
    }

    public void deleteLast() {
        if (!value.isEmpty()) {
            m_94144_(value.substring(0, value.length() - 1));
        }
    }

    @Override
    public void onClick() {
        setFocused(true);
    }

    @Override
    public String toString() {
        return "editbox " + getMessage().getString() + " = \"" + value + "\""
                + (suggestion == null || suggestion.isEmpty() ? "" : " hint \"" + suggestion + "\"")
                + (m_93696_() ? " (focused)" : "") + " " + bounds();
    }
}
