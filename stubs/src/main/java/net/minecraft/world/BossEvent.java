// Stand-in for the game (Minecraft 1.20.1), which can't be had here: a boss bar's title and progress.
package net.minecraft.world;

import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    protected final Component name;
    private float progress = 1.0f;

    protected BossEvent(Component name) {
        this.name = name;
    }

    public Component getName() {
        return name;
    }

    public float getProgress() {
        return progress;
    }

    /** setProgress(float). */
    public void m_142711_(float progress) {
        if (progress != this.progress) {
            // Printing is extra; the game's BossEvent only stores it.
            System.out.printf("[bossbar] %s: progress %.2f%n", name.getString(), progress);
        }
        this.progress = progress;
    }

    public enum BossBarColor {
        RED
    }

    public enum BossBarOverlay {
        NOTCHED_10
    }
}
