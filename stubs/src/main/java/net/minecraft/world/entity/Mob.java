// Stand-in for the game (Minecraft 1.20.1), which can't be had here: a mob: it walks where its navigation is sent.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class Mob extends LivingEntity {
    private final PathNavigation navigation = new PathNavigation(this);
    private final LookControl lookControl = new LookControl();
    private LivingEntity target;
    private boolean persistenceRequired;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    /** finalizeSpawn: nothing to equip in the flat world. */
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                  SpawnGroupData data, CompoundTag tag) {
        // Returns data untouched; the game's Mob also rolls follow range and handedness.
        return data;
    }

    /** setPersistenceRequired(). */
    public void m_21530_() {
        persistenceRequired = true;
    }

    public boolean isPersistenceRequired() {
        return persistenceRequired;
    }

    /** setTarget(LivingEntity or null). */
    public void m_6710_(LivingEntity target) {
        this.target = target;
    }

    public LivingEntity getTarget() {
        return target;
    }

    /** getNavigation(). */
    public PathNavigation m_21573_() {
        return navigation;
    }

    /** getLookControl(). */
    public LookControl m_21563_() {
        return lookControl;
    }

    @Override
    public void tick() {
        if (m_6084_()) {
            navigation.tick();
        }
    }
}
