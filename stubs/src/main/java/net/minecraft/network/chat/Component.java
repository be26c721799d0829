// Stand-in for the game (Minecraft 1.20.1), which can't be had here: a chat text.
package net.minecraft.network.chat;

import net.minecraft.util.FormattedCharSequence;

public final class Component {
    private final String text;

    private Component(String text) {
        this.text = text;
    }

    /** literal(String). */
    public static Component m_237113_(String text) {
        return new Component(text);
    }

    public String getString() {
        return text;
    }

    /** getVisualOrderText(). */
    public FormattedCharSequence m_7532_() {
        return new FormattedCharSequence(text);
    }

    @Override
    public String toString() {
        return text;
    }
}
