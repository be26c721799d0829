// Stand-in for the game's client (Minecraft 1.20.1), which can't be had here: the client: its window, its open screen and its player.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    /** player: the LocalPlayer, null outside a world. */
    public LocalPlayer f_91074_;
    public Screen screen;
    public final Font font = new Font();
    private int width = 960;
    private int height = 540;

    /** getInstance(). */
    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    /** setScreen(Screen or null): opens a screen at the window's GUI size; null closes. */
    public void m_91152_(Screen next) {
        // Null just closes; the game shows its title screen when no world is loaded.
        screen = next;
        if (next != null) {
            next.init(this, width, height);
        }
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        if (screen != null) {
            screen.init(this, width, height);
        }
    }
}
