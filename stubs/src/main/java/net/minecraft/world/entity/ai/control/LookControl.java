// Stand-in for the game (Minecraft 1.20.1), which can't be had here: where a mob looks.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;

public class LookControl {
    private double[] lookAt;

    /** setLookAt(Entity, float, float). */
    public void m_24960_(Entity entity, float yawSpeed, float pitchSpeed) {
        lookAt = new double[] {entity.m_20185_(), entity.m_20186_(), entity.m_20189_()};
    }

    /** setLookAt(double, double, double, float, float). */
    public void m_24950_(double x, double y, double z, float yawSpeed, float pitchSpeed) {
        lookAt = new double[] {x, y, z};
    }

    public double[] getLookAt() {
        return lookAt;
    }
}
