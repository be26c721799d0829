// Stand-in for the game's client (Minecraft 1.20.1), which can't be had here: the renderer is not rebuilt: this keeps the text and tooltips drawn, so they can be printed.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    private final List<String> texts = new ArrayList<>();
    private final List<String> tooltips = new ArrayList<>();
    private int[] scissor;

    /** fill(x1, y1, x2, y2, argb): nothing to keep. */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
    }

    /** drawString(Font, String, x, y, argb, shadow); text outside the scissor is clipped. */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        // Whole strings are kept or dropped using a 9-pixel line box; the game clips pixels at the
        // scissor edge.
        if (scissor == null || (x < scissor[2] && y < scissor[3] && y + 9 > scissor[1] && x + font.m_92895_(text) > scissor[0])) {
            texts.add(text + " @" + x + "," + y);
        }
        return x + font.m_92895_(text);
    }

    /** renderTooltip(Font, Component, x, y). */
    public void m_280557_(Font font, Component text, int x, int y) {
        tooltips.add(text.getString());
    }

    /** renderTooltip(Font, List<FormattedCharSequence>, x, y). */
    public void m_280245_(Font font, List<FormattedCharSequence> lines, int x, int y) {
        List<String> text = new ArrayList<>();
        for (FormattedCharSequence line : lines) {
            text.add(line.text());
        }
        tooltips.add(String.join(" / ", text));
    }

    /** enableScissor(x1, y1, x2, y2). */
    public void m_280588_(int x1, int y1, int x2, int y2) {
        scissor = new int[] {x1, y1, x2, y2};
    }

    /** disableScissor(). */
    public void m_280618_() {
        scissor = null;
    }

    public List<String> getTexts() {
        return texts;
    }

    public List<String> getTooltips() {
        return tooltips;
    }
}
