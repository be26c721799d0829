/*
 * Static helpers that resolve an entity type from a string id, test whether a mob counts as alive,
 * and scale a mob's health attribute.
 */
package com.example.customraids.integration;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EntityIntegration {
    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * A null from m_135820_ gives null, and any thrown exception is logged with its stack trace
     * and also gives null; the cast is unchecked, which the annotation silences.
     */
    @SuppressWarnings("unchecked")
    public static EntityType<? extends Mob> getEntityTypeById(String entityId) {
        try {
            LOGGER.debug("Resolving entity type: {}", entityId);
            ResourceLocation id = ResourceLocation.m_135820_(entityId);
            return id == null ? null : (EntityType<? extends Mob>) BuiltInRegistries.f_256780_.m_7745_(id);
        } catch (Exception e) {
            LOGGER.warn("Could not resolve entity type: {}", entityId, e);
            return null;
        }
    }

    public static boolean isEntityAlive(Mob entity) {
        // A null entity is false; otherwise both m_6084_ must hold and m_21223_ must be above
        // zero.
        return entity != null && entity.m_6084_() && entity.m_21223_() > 0;
    }

    public static void applyDifficultyMultiplier(Mob entity, double difficultyMultiplier) {
        if (entity == null) {
            return;
        }
        // The base value is derived from the value read before any change, e.g. 20 with multiplier
        // 1.5 becomes 30.0; calling this twice compounds the scaling.
        float maxHealth = entity.m_21233_();
        AttributeInstance healthAttr = entity.m_21051_(Attributes.f_22276_);
        if (healthAttr != null) {
            healthAttr.m_22100_(maxHealth * difficultyMultiplier);
            // Raising the max does not heal, so the mob is brought to its new max health.
            entity.m_21153_(entity.m_21233_());
        }
    }
}
