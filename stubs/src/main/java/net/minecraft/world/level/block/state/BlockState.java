// Stand-in for the game (Minecraft 1.20.1), which can't be had here: a block; the flat world has only stone and air.
package net.minecraft.world.level.block.state;

public final class BlockState {
    public static final BlockState STONE = new BlockState(true);
    public static final BlockState AIR = new BlockState(false);

    private final boolean solid;

    private BlockState(boolean solid) {
        this.solid = solid;
    }

    /** isSolid(). */
    public boolean m_280296_() {
        return solid;
    }
}
