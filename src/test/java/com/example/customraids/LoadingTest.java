/*
 * Checks what a start of the game sets up. The common file is written with its defaults, the
 * config screen factory registered for the mod id builds a GeneralConfigScreen, and the reload
 * command answers under both root names. The second test checks the raid type aliases in the
 * MineColonies colony event registry: they are added once even when the registry event is posted
 * again, and an alias entry deserializes into a NorsemenRaidEvent bound to the given colony. The
 * raids file must exist before TestGame.game() first starts the game, so the tests run in a fixed
 * order.
 */
package com.example.customraids;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.customraids.client.GeneralConfigScreen;
import com.minecolonies.api.colony.colonyEvents.registry.ColonyEventTypeRegistryEntry;
import com.minecolonies.core.MineColonies;
import com.minecolonies.core.colony.events.raid.norsemenevent.NorsemenRaidEvent;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The first test writes a raids file before the game's first start, so it runs first. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LoadingTest {
    @Test
    @Order(1)
    void modLoadsWithItsConfigScreenAndCommandsUnderBothRoots() throws Exception {
        // A definition saved under a name the game's ids cannot hold before it is normalized.
        Files.writeString(TestGame.configDir().resolve("mccustomraids-raids.json"),
                "{\"raidTypes\":[{\"id\":\" \u00cblite Raid \",\"entityId\":\"minecraft:husk\"}]}");
        TestGame.game();

        // The file exists only because the start wrote it, with the master switch at its default
        // of true.
        assertTrue(Files.readString(TestGame.configDir().resolve("mccustomraids-common.toml")).contains("enableCustomRaids = true"));
        assertInstanceOf(GeneralConfigScreen.class,
                ConfigScreenHandler.getScreenFactoryFor("mccustomraids").orElseThrow().apply(TestGame.game().client, null));
        // Both root names return 1 for a successful reload; the chat line is checked once, after
        // the second.
        assertEquals(1, TestGame.run("/customraids reload"));
        assertEquals(1, TestGame.run("/minecoloniescustomraids reload"));
        assertEquals("Custom raid types reloaded.", TestGame.lastChat());
    }

    @Test
    @Order(2)
    void raidTypeAliasesAreRegisteredOnceAndLoadAsNorsemenRaids() {
        TestGame.game();
        // The ids are captured as strings before the extra event, so the registry size after it
        // can be compared with this list.
        List<String> ids = MineColonies.COLONY_EVENT_TYPES.m_6566_().stream().map(ResourceLocation::toString).toList();
        // elite_raid comes from the definition written in the first test, whose id becomes usable
        // only after normalization; custom_raid is always expected.
        assertTrue(ids.containsAll(List.of("minecolonies:custom_raid", "minecolonies:elite_raid")), ids.toString());

        // A second colonyeventtypes event must not register the aliases again (a duplicate would throw).
        FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterEvent(MineColonies.COLONY_EVENT_TYPES));
        // An unchanged size shows the handler skips aliases that are already present.
        assertEquals(ids.size(), MineColonies.COLONY_EVENT_TYPES.m_6566_().size());

        ColonyEventTypeRegistryEntry entry = MineColonies.COLONY_EVENT_TYPES.m_7745_(new ResourceLocation("minecolonies", "elite_raid"));
        Object colony = MineColonies.COLONY_MANAGER.getColonyByWorld(1, TestGame.game().level);
        NorsemenRaidEvent event = assertInstanceOf(NorsemenRaidEvent.class,
                entry.deserializeEvent(MineColonies.COLONY_MANAGER.getColonyByWorld(1, TestGame.game().level), new CompoundTag()));
        assertEquals(colony, event.getColony());
    }
}
