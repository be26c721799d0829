/*
 * Drives the mod's configuration screens through the example game's client the way a player would.
 * Each test opens the config screen from the factory registered for "mccustomraids", finds widgets
 * by their exact label text and clicks their centre. It then checks the mod's config values, the
 * saved files and what the screen draws. Widgets are looked up again after every click because
 * labels change with state, such as "ON" turning to "OFF". The setup restores the default raids
 * and a 960x540 window, because the game itself is started once and shared by every test in the
 * JVM.
 */
package com.example.customraids;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.customraids.client.RaidConfigScreen;
import com.example.customraids.config.CustomRaidConfig;
import com.example.customraids.config.DynamicRaidTypeManager;
import com.example.customraids.config.DynamicRaidTypeManager.RaidTypeDefinition;

import example.ExampleGame;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.ConfigScreenHandler;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The screens as the game opens them: from the mod list's Config button, then the Raid Editor button. */
class ScreensTest {
    private ExampleGame game;

    @BeforeEach
    void start() {
        game = TestGame.game();
        // The game outlives each test, so raid edits from an earlier test would otherwise still be
        // loaded here.
        TestGame.resetRaids();
        // The width matters: aNarrowWindowStacksTheLayout shows a different layout at 480x270, so
        // every other test starts from the wide one.
        game.client.resize(960, 540);
        game.client.m_91152_(null);
    }

    private Screen openConfig(Screen parent) {
        // orElseThrow makes a missing factory fail the test here rather than later on a null
        // screen. The client's current screen is returned, which is what the Done check compares
        // against its parent.
        game.client.m_91152_(ConfigScreenHandler.getScreenFactoryFor("mccustomraids").orElseThrow().apply(game.client, parent));
        return game.client.screen;
    }

    private void openEditor() {
        openConfig(null);
        click("Raid Editor");
    }

    private List<AbstractWidget> widgets(String message) {
        // Matches the whole label, so a value must be given in full, as in "Raid Chance (1/X): 1".
        // Several widgets can share a label, such as one "Remove" per mob row.
        return game.client.screen.getWidgets().stream().filter(w -> w.getMessage().getString().equals(message)).toList();
    }

    private AbstractWidget widget(String message) {
        List<AbstractWidget> found = widgets(message);
        // On failure the message lists every widget, which shows the labels the screen really had.
        assertFalse(found.isEmpty(), "no widget " + message + " in " + game.client.screen.getWidgets());
        return found.get(0);
    }

    private void click(AbstractWidget widget) {
        // Clicks the widget's centre in screen coordinates. For example, a widget at x 100 and
        // width 50 is clicked at 125.0, so the click lands on it whatever its size.
        game.client.screen.mouseClicked(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0);
    }

    private void click(String message) {
        click(widget(message));
    }

    /** The "-" or "+" stepper beside a general setting's label. */
    private void step(String label, int offset, int times) {
        // The widget list is fetched again on each pass because a click can relabel or rebuild
        // widgets. The offset picks a neighbour by list position, so -1 is the widget listed just
        // before the label.
        for (int i = 0; i < times; i++) {
            List<AbstractWidget> all = game.client.screen.getWidgets();
            // startsWith is used because the label carries the current value, such as "Raid Chance
            // (1/X): 1".
            int at = all.indexOf(all.stream().filter(w -> w.getMessage().getString().startsWith(label)).findFirst().orElseThrow());
            click(all.get(at + offset));
        }
    }

    private void typeInto(String field, String text) {
        // The field is clicked before any key or character events are sent, so that they go to it.
        click(field);
        for (int i = 0; i < 64; i++) {
            game.client.screen.m_7933_(259, 0, 0);
        }
        game.client.screen.charTyped(text);
    }

    private GuiGraphics render(int mouseX, int mouseY) {
        // A fresh GuiGraphics for each call means getTexts and getTooltips hold only this frame.
        // The mouse position decides which tooltip appears, as with (378, 100) and (384, 136) in
        // the first test.
        GuiGraphics graphics = new GuiGraphics();
        game.client.screen.m_88315_(graphics, mouseX, mouseY, 0);
        return graphics;
    }

    private boolean drawn(String text) {
        // Each recorded text is followed by " @", so matching text + " @" keeps "Custom Raid 2"
        // from also matching a longer label that starts the same way.
        return render(0, 0).getTexts().stream().anyMatch(t -> t.startsWith(text + " @"));
    }

    private RaidTypeDefinition zombie() {
        // Gives null once the zombie raid has been renamed or deleted, which several tests assert.
        return DynamicRaidTypeManager.getById("zombie_raid");
    }

    @Test
    void generalSettingsToggleStepClampSwitchPagesAndSaveOnDone() throws Exception {
        // An anonymous subclass gives a distinct parent screen, so the test can check that Done
        // returns to this one.
        Screen modList = new Screen(Component.m_237113_("Mods")) {
        };
        game.client.m_91152_(modList);
        openConfig(modList);

        // The toggle writes the config value at once, before Done, and the button is relabelled
        // "OFF".
        click("Enable Custom Raids: ON");
        assertFalse(CustomRaidConfig.ENABLE_CUSTOM_RAIDS.get());
        widget("Enable Custom Raids: OFF");
        assertEquals(List.of("Matches MineColonies raid nights: no raids before minimum nights, random chance until average+2, then guaranteed."),
                render(378, 100).getTooltips());
        // With a minimum of 20 the tooltip resolves the average to 21, one above the minimum.
        CustomRaidConfig.MINIMUM_NIGHTS_BETWEEN_RAIDS.set(20);
        assertEquals(List.of("Resolved: min 20, avg 21. Use -1 to read MineColonies server config."), render(384, 136).getTooltips());

        click("Use MC Night Timing: ON");
        // Twelve presses of the stepper before the label leave Raid Chance at 1, which the test
        // asserts.
        step("Raid Chance (1/X)", -1, 12);
        assertEquals(1, CustomRaidConfig.RAID_CHANCE.get());
        widget("Raid Chance (1/X): 1");

        // The page button shows the current page. Clicking "Page 1/2" brings up Boss Bar Radius,
        // and clicking it again as "Page 2/2" switches to where Min Entities shows.
        click("Page 1/2");
        widget("Boss Bar Radius: 128");
        click("Page 2/2");
        widget("Min Entities: 1");

        // Done both returns to the parent and writes the common config. The file is then read from
        // disk, so the check proves the values were saved and not only held in memory.
        click("Done");
        assertSame(modList, game.client.screen);
        String saved = Files.readString(TestGame.configDir().resolve("mccustomraids-common.toml"));
        assertTrue(saved.contains("enableCustomRaids = false") && saved.contains("raidChance = 1"), saved);

        openConfig(null);
        click("Raid Editor");
        assertInstanceOf(RaidConfigScreen.class, game.client.screen);
    }

    @Test
    void raidNavigationWrapsAndNewRaidIsSelected() {
        openEditor();
        assertTrue(drawn("Selected Raid: Zombie Raid"));
        // The new raid, "Custom Raid 2" here, is selected at once and is enabled.
        click("New Raid");
        assertTrue(drawn("Selected Raid: Custom Raid 2"));
        assertTrue(DynamicRaidTypeManager.getById("custom_raid_2").enabled);
        // With two raids, stepping forward from the last wraps to the first, and stepping back
        // from the first wraps to the last.
        click("Raid >");
        assertTrue(drawn("Selected Raid: Zombie Raid"));
        click("< Raid");
        assertTrue(drawn("Selected Raid: Custom Raid 2"));
    }

    @Test
    void statusAndScheduleAreSavedWithCustomTicks() throws Exception {
        openEditor();
        // The status button shows the current state, so clicking "Status: Disabled" enables the
        // raid, and the raids JSON file is written at once.
        click("Status: Disabled");
        assertTrue(zombie().enabled);
        assertTrue(TestGame.raidFile().contains("\"enabled\": true"));

        // Spawn mode cycles Night only, Day only, Day & night, then Custom, and back to
        // night_only. The Start tick field's f_93624_ is true in Custom and false after leaving
        // it.
        click("Spawn: Night only");
        click("Spawn: Day only");
        click("Spawn: Day & night");
        assertTrue(widget("Start tick").f_93624_);
        typeInto("Start tick", "20000");
        // "2000x" is typed, yet the label afterwards reads 2000.
        typeInto("End tick", "2000x");
        click("Save Text");
        widget("Spawn: Custom 20000-2000");
        assertEquals(20000, zombie().spawnTimeStart);
        // The window 20000-2000 runs past the day's end, so world time 1000 counts as inside it.
        assertTrue(DynamicRaidTypeManager.isAllowedAtWorldTime(zombie(), 1000));
        click("Spawn: Custom 20000-2000");
        assertEquals("night_only", zombie().spawnTimeMode);
        assertFalse(widget("Start tick").f_93624_);
    }

    @Test
    void saveTextRenamesToAUniqueIdAndKeepsItSelected() {
        openEditor();
        click("New Raid");
        // Stepping back from the new raid selects the zombie raid, so the rename applies to it.
        click("< Raid");
        typeInto("Raid Name", "Night Raid!!");
        typeInto("Chat Message", "{raid} at {location}");
        click("Save Text");
        // Renaming changes the id as well: "Night Raid!!" becomes "night_raid", and "zombie_raid"
        // is gone.
        assertNull(zombie());
        assertTrue(drawn("Selected Raid: Night Raid!!"));
        assertEquals("Night Raid!!", DynamicRaidTypeManager.getById("night_raid").displayName);
        assertEquals("{raid} at {location}", DynamicRaidTypeManager.getById("night_raid").chatMessage);

        // A second "Night Raid" would take the same id, so it gets "night_raid_1".
        click("New Raid");
        typeInto("Raid Name", "Night Raid");
        click("Save Text");
        assertEquals("Night Raid", DynamicRaidTypeManager.getById("night_raid_1").displayName);
    }

    @Test
    void testRaidForcesTheSelectedRaidAndDeleteRemovesIt() {
        openEditor();
        // The raid is enabled just before Test Raid starts it, which spawns zombies and posts the
        // chat announcement.
        click("Status: Disabled");
        click("Test Raid");
        assertTrue(game.player.getChat().contains("A Zombie Raid has begun near your colony!"));
        assertFalse(TestGame.mobs("minecraft:zombie").isEmpty());

        // After two new raids, Delete removes the newest and leaves Custom Raid 2 selected.
        // Stepping back then selects the zombie raid, and deleting it leaves Custom Raid 2 as the
        // selection.
        click("New Raid");
        click("New Raid");
        click("Delete");
        assertTrue(drawn("Selected Raid: Custom Raid 2"));
        click("< Raid");
        click("Delete");
        assertNull(zombie());
        assertTrue(drawn("Selected Raid: Custom Raid 2"));
    }

    @Test
    void aMobRowCompletesAPartialIdAndEnterAppliesIt() {
        openEditor();
        // "pill" is shown completed as " -> minecraft:pillager". Key 257 then writes the full id
        // into the first mob row and into the field.
        typeInto("Mob ID", "pill");
        assertEquals(" -> minecraft:pillager", ((EditBox) widget("Mob ID")).getSuggestion());
        game.client.screen.m_7933_(257, 0, 0);
        assertEquals("minecraft:pillager", zombie().spawnEntries.get(0).entityId);
        assertEquals("minecraft:pillager", ((EditBox) widget("Mob ID")).m_94155_());
    }

    @Test
    void countStepperKeepMinAtLeastOneAndAtMostMax() {
        openEditor();
        // The first row is traced through: three presses of Min - stop at 1, and five presses of
        // Max - also stop at 1. Three presses of Min + then give 4 and push Max up to 4 with it,
        // so min never exceeds max.
        for (int i = 0; i < 3; i++) {
            click("Min -");
        }
        assertEquals(1, zombie().spawnEntries.get(0).minCount);
        for (int i = 0; i < 5; i++) {
            click("Max -");
        }
        assertEquals(1, zombie().spawnEntries.get(0).maxCount);
        for (int i = 0; i < 3; i++) {
            click("Min +");
        }
        assertEquals(4, zombie().spawnEntries.get(0).minCount);
        assertEquals(4, zombie().spawnEntries.get(0).maxCount);
    }

    @Test
    void removeKeepsTheLastRowAndAddMobAddsOne() {
        openEditor();
        // Removing the only row is refused, so one row is left.
        click("Remove");
        assertEquals(1, zombie().spawnEntries.size());
        click("Add Mob");
        assertEquals(2, zombie().spawnEntries.size());
        assertEquals(2, widgets("Remove").size());
        // The second row's Remove deletes that row, so the original zombie row remains.
        click(widgets("Remove").get(1));
        assertEquals(1, zombie().spawnEntries.size());
        assertEquals("minecraft:zombie", zombie().spawnEntries.get(0).entityId);
    }

    @Test
    void levelNeverDropsBelowZero() {
        openEditor();
        // Six presses of Level - end at 0. One Level + then takes it from 0 to 5, and one Weight +
        // leaves the weight at 6.
        for (int i = 0; i < 6; i++) {
            click("Level -");
        }
        assertEquals(0, zombie().minColonyRaidLevel);
        click("Level +");
        click("Weight +");
        assertEquals(5, zombie().minColonyRaidLevel);
        assertEquals(6, zombie().weight);
    }

    @Test
    void theWheelScrollsWithinItsRange() {
        openEditor();
        int top = widget("< Raid").getY();
        // Scrolling up with amount 1 while already at the top moves nothing.
        game.client.screen.m_6050_(400, 300, 1);
        assertEquals(top, widget("< Raid").getY());
        typeInto("Victory Message", "Held");
        // One step down moves the widgets up by 24 pixels, and the text typed before the scroll is
        // still in its field.
        game.client.screen.m_6050_(400, 300, -1);
        assertEquals(top - 24, widget("< Raid").getY());
        assertEquals("Held", ((EditBox) widget("Victory Message")).m_94155_());
        // A hundred steps reach the bottom. One more leaves the position unchanged, and the
        // "Scroll for more" hint is no longer drawn.
        for (int i = 0; i < 100; i++) {
            game.client.screen.m_6050_(400, 300, -1);
        }
        int bottom = widget("< Raid").getY();
        assertTrue(bottom < top - 24);
        game.client.screen.m_6050_(400, 300, -1);
        assertEquals(bottom, widget("< Raid").getY());
        assertFalse(drawn("Scroll for more"));
    }

    @Test
    void aNarrowWindowStacksTheLayout() {
        openEditor();
        widget("Apply");
        // At 480x270 the "Apply" button is replaced by "Apply Mob", and the stacked widgets are
        // 444 pixels wide. Remove must still delete the row it belongs to after the layout is
        // rebuilt.
        game.client.resize(480, 270);
        assertTrue(widgets("Apply").isEmpty());
        assertEquals(444, widget("Apply Mob").getWidth());
        assertEquals(444, widget("Status: Disabled").getWidth());
        click("Add Mob");
        click(widgets("Remove").get(1));
        assertEquals(1, zombie().spawnEntries.size());
    }
}
