// Stand-in for the game (Minecraft 1.20.1), which can't be had here: the attributes the mod reads.
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
    /** MAX_HEALTH. */
    public static final Attribute f_22276_ = new Attribute("generic.max_health");

    private Attributes() {
    }
}
