// Stand-in for the game (Minecraft 1.20.1), which can't be had here: an integer position.
package net.minecraft.core;

/**
 * The coordinates are final here, while the game's Vec3i can change them through protected setters
 * for its mutable BlockPos.
 */
public class Vec3i {
    private final int x;
    private final int y;
    private final int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** getX(). */
    public int m_123341_() {
        return x;
    }

    /** getY(). */
    public int m_123342_() {
        return y;
    }

    /** getZ(). */
    public int m_123343_() {
        return z;
    }

    /** distSqr(Vec3i): squared distance. */
    public double m_123331_(Vec3i other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Vec3i v && v.x == x && v.y == y && v.z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
