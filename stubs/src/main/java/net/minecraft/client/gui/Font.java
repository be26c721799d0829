// Stand-in for the game's client (Minecraft 1.20.1), which can't be had here: the font; every character is 6 pixels wide.
package net.minecraft.client.gui;

public class Font {
    /** width(String) in pixels. */
    public int m_92895_(String text) {
        // Fixed 6 pixels per character; the game measures each glyph.
        return text.length() * 6;
    }
}
