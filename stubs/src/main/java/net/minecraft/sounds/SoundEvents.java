// Stand-in for the game (Minecraft 1.20.1), which can't be had here: the two sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    /** Played on a raid victory. */
    public static final SoundEvent f_12496_ = new SoundEvent(new ResourceLocation("minecraft", "ui.toast.challenge_complete"));
    /** Played on a raid defeat. */
    public static final SoundEvent f_12556_ = new SoundEvent(new ResourceLocation("minecraft", "event.raid.horn"));

    private SoundEvents() {
    }
}
