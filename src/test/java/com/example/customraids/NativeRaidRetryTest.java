/*
 * Starts MineColonies on its own with one colony registered as id 1 and calls
 * MinecoloniesIntegration.triggerNativeRaid. A request for custom_raid, which has no alias here,
 * is started as a barbarian_raid. That raid keeps the spawn anchor that was passed in. A request
 * for dragon_raid with no anchor returns false.
 */
package com.example.customraids;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.customraids.integration.MinecoloniesIntegration;
import com.minecolonies.core.MineColonies;
import com.minecolonies.core.colony.Colony;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.Test;

/** MineColonies alone, without the mod's custom_raid alias: a custom_raid is retried as a barbarian raid. */
class NativeRaidRetryTest {
    @Test
    void customRaidIsRetriedAsBarbarianRaid() {
        MineColonies.init();
        ServerLevel level = new MinecraftServer().m_129783_();
        Colony colony = new Colony(1, level, new BlockPos(0, 64, 0), 64, 100);
        MineColonies.COLONY_MANAGER.register(colony);

        // The third argument is the spawn anchor that the started raid must record.
        assertTrue(MinecoloniesIntegration.triggerNativeRaid(level, new BlockPos(3, 64, 3), new BlockPos(96, 65, 0), "custom_raid", 3));
        assertEquals(1, colony.getRaiderManager().getStartedRaids().size());
        // Exactly one raid is started, so the retry replaces the failed custom_raid attempt and is
        // not started beside it.
        assertEquals("barbarian_raid", colony.getRaiderManager().getStartedRaids().get(0).raidType());
        assertEquals(new BlockPos(96, 65, 0), colony.getRaiderManager().getStartedRaids().get(0).spawnAnchor());
        // dragon_raid gets no barbarian fallback and the call reports false.
        assertFalse(MinecoloniesIntegration.triggerNativeRaid(level, new BlockPos(3, 64, 3), "dragon_raid", null));
    }
}
