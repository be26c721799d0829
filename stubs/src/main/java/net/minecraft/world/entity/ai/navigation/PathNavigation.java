// Stand-in for the game (Minecraft 1.20.1), which can't be had here: a mob's path; the flat world has no obstacles, so it walks straight.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;

public class PathNavigation {
    /** Blocks walked per tick at speed 1. */
    private static final double BLOCKS_PER_TICK = 0.25;

    private final Mob mob;
    private double[] goal;
    private double speed;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    /** moveTo(double x, double y, double z, double speed). */
    public boolean m_26519_(double x, double y, double z, double speed) {
        this.goal = new double[] {x, y, z};
        this.speed = speed;
        // Always true; the game's moveTo is false when no path is found.
        return true;
    }

    public double[] getGoal() {
        return goal;
    }

    public void tick() {
        if (goal == null) {
            return;
        }
        double dx = goal[0] - mob.m_20185_();
        double dz = goal[2] - mob.m_20189_();
        double distance = Math.sqrt(dx * dx + dz * dz);
        double step = BLOCKS_PER_TICK * speed;
        if (distance <= step) {
            mob.m_6034_(goal[0], mob.m_20186_(), goal[2]);
            goal = null;
            return;
        }
        mob.m_6034_(mob.m_20185_() + dx / distance * step, mob.m_20186_(), mob.m_20189_() + dz / distance * step);
    }
}
