// Stand-in for the game (Minecraft 1.20.1), which can't be had here: an entity: an id, a position and a level.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class Entity {
    private final EntityType<?> type;
    private final UUID uuid = UUID.randomUUID();
    protected final Level level;
    private double x;
    private double y;
    private double z;
    private boolean removed;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    /** getUUID(). */
    public UUID m_20148_() {
        return uuid;
    }

    /** blockPosition(). */
    public BlockPos m_20183_() {
        return BlockPos.containing(x, y, z);
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    /** setPos(double, double, double). */
    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** distanceToSqr(double, double, double). */
    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** isAlive(). */
    public boolean m_6084_() {
        return !removed;
    }

    /** discard(): removes the entity from its level. */
    public void m_146870_() {
        removed = true;
        level.removeEntity(this);
    }

    /**
     * Empty here; the game's Entity.tick runs its base tick.
     */
    public void tick() {
    }
}
