// Stand-in for the game (Minecraft 1.20.1), which can't be had here: an entity with health.
package net.minecraft.world.entity;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private final AttributeInstance maxHealth = new AttributeInstance(Attributes.f_22276_, 20.0);
    private float health = 20.0f;

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean m_6084_() {
        return super.m_6084_() && health > 0;
    }

    /** getHealth(). */
    public float m_21223_() {
        return health;
    }

    /** setHealth(float): kept within 0 and the max health. */
    public void m_21153_(float health) {
        this.health = Mth.m_14036_(health, 0, m_21233_());
    }

    /** getMaxHealth(). */
    public float m_21233_() {
        return (float) maxHealth.getValue();
    }

    /** getAttribute(Attribute): null when the entity has none. */
    public AttributeInstance m_21051_(Attribute attribute) {
        // Only max health exists here; the game's living entities have many attributes.
        return attribute == Attributes.f_22276_ ? maxHealth : null;
    }

    /** Leaves the entity dead: not alive, health 0. */
    public void kill() {
        health = 0;
    }
}
