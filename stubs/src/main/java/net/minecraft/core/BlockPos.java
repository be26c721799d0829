// Stand-in for the game (Minecraft 1.20.1), which can't be had here: a block position.
package net.minecraft.core;

public class BlockPos extends Vec3i {
    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** offset(int, int, int). */
    public BlockPos m_7918_(int dx, int dy, int dz) {
        return new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
    }

    /** below(). */
    public BlockPos m_7495_() {
        return m_7918_(0, -1, 0);
    }

    /** above(). */
    public BlockPos m_7494_() {
        return m_7918_(0, 1, 0);
    }

    /** immutable(): these positions never change, so the same one. */
    public BlockPos m_7949_() {
        return this;
    }
}
