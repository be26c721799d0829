/*
 * Builds an in-game editor for the raid definitions held by DynamicRaidTypeManager. One definition
 * is selected at a time, and its status, spawn schedule, mob entries, name, messages, minimum
 * level and weight are shown as buttons and text fields inside a centered, scrollable panel.
 * Nearly every action follows one path: change the selected definition, store it with
 * addOrReplace, send the reload text, reload the list with loadRaidTypes, then rebuild every
 * widget with refreshWidgets. Widget positions come from a chain of vertical offsets below the
 * page top minus contentScroll. refreshWidgets computes this chain for the widgets and
 * renderPanelLabels computes it again for the labels, so the two must change together. Scrolling
 * rebuilds the widgets at new positions rather than moving them.
 */
package com.example.customraids.client;

import com.example.customraids.config.DynamicRaidTypeManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/**
 * Client UI for managing dynamic raid definitions on top of MineColonies.
 */
public class RaidConfigScreen extends Screen {
    /**
     * Panel size bounds; getPanelWidth and getPanelHeight clamp the screen size minus PAGE_PADDING
     * into these ranges.
     */
    private static final int MIN_PANEL_WIDTH = 300;
    private static final int MAX_PANEL_WIDTH = 720;
    private static final int MIN_PANEL_HEIGHT = 260;
    private static final int MAX_PANEL_HEIGHT = 500;
    /**
     * Inset between the panel edge and the scrollable viewport on every side; it is also
     * subtracted from the screen size before the panel is clamped.
     */
    private static final int PAGE_PADDING = 12;
    /**
     * Gap from a spawn-entry section's top to its first row, and the height of the hover box under
     * an info icon.
     */
    private static final int LINE_HEIGHT = 14;
    /**
     * Tooltip lines for the Message Placeholders info icon; nothing in this class substitutes
     * these placeholders, they are only shown to the user.
     */
    private static final List<String> RAID_MESSAGE_PLACEHOLDER_TOOLTIP = List.of(
        "Usable in Chat Alert, Victory Message, and Defeat Message:",
        "{raid} - Display name of this raid (Raid Name field).",
        "{title} - Boss bar title: raid name plus direction.",
        "{location} - Spawn direction vs town hall (North, South East, Center...).",
        "{entity} - Mobs that actually spawned (e.g. zombie x2).",
        "{count} - Total mobs spawned when the raid started.",
        "{level} - Colony raid level when the raid started."
    );
    /**
     * Replaced wholesale by every loadRaidTypes call, so an index into it is only meaningful until
     * the next reload.
     */
    private List<DynamicRaidTypeManager.RaidTypeDefinition> raidTypes = new ArrayList<>();
    /**
     * One editor per spawn entry of the selected raid, in entry order; cleared and refilled by
     * refreshWidgets and scanned by the key handler.
     */
    private final List<SpawnEntryEditorRow> spawnEntryRows = new ArrayList<>();
    /**
     * Can fall out of range after deletes, reloads or a failed indexOf; getSelected and
     * loadRaidTypes fold it back with floorMod before it is used.
     */
    private int selectedIndex = 0;
    /**
     * These references are set to null at the start of each rebuild and stay null when no raid
     * exists, which makes saveTextFields return early.
     */
    private EditBox raidNameField;
    private EditBox chatMessageField;
    private EditBox victoryMessageField;
    private EditBox defeatMessageField;
    private EditBox spawnTimeStartField;
    private EditBox spawnTimeEndField;
    /**
     * Pixels the page is shifted up inside the viewport; kept within 0..maxContentScroll by
     * refreshWidgets and the scroll handler.
     */
    private int contentScroll;
    /**
     * Set only in refreshWidgets; zero means the page fits, so the wheel handler and the scroll
     * bar do nothing.
     */
    private int maxContentScroll;
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    /**
     * True when the panel is under 520 pixels wide; it selects the stacked offsets and full-width
     * buttons throughout.
     */
    private boolean narrowLayout;

    public RaidConfigScreen() {
        super(Component.m_237113_("Minecolonies CustomRaids Config"));
    }

    /**
     * Loads the definitions before building widgets, because refreshWidgets reads raidTypes and
     * the selection.
     */
    @Override
    protected void m_7856_() {
        loadRaidTypes();
        refreshWidgets();
    }

    /**
     * Any definition whose native raid type is not 'none' is rewritten and stored right away, and
     * one reload request covers all of them. The selection is then wrapped into range, e.g. index
     * 5 with 3 raids becomes 2.
     */
    private void loadRaidTypes() {
        raidTypes = DynamicRaidTypeManager.listAll();
        boolean normalized = false;
        for (DynamicRaidTypeManager.RaidTypeDefinition def : raidTypes) {
            if (normalizeNativeRaidType(def)) {
                DynamicRaidTypeManager.addOrReplace(def);
                normalized = true;
            }
        }
        if (normalized) {
            requestServerReload();
        }
        if (raidTypes.isEmpty()) {
            selectedIndex = 0;
        } else {
            selectedIndex = Math.floorMod(selectedIndex, raidTypes.size());
        }
    }

    /**
     * Rebuilds every widget from the stored definition, so text typed but not yet saved with Save
     * Text is replaced by stored values. The panel geometry comes first, then the page height and
     * the scroll clamp, then the section tops, each offset from the one before.
     */
    private void refreshWidgets() {
        m_169413_();
        spawnEntryRows.clear();
        raidNameField = null;
        chatMessageField = null;
        victoryMessageField = null;
        defeatMessageField = null;

        panelWidth = getPanelWidth();
        panelHeight = getPanelHeight();
        panelX = (f_96543_ - panelWidth) / 2;
        panelY = (f_96544_ - panelHeight) / 2;
        narrowLayout = isNarrowLayout(panelWidth);

        int contentWidth = panelWidth - PAGE_PADDING * 2;
        int innerLeft = panelX + PAGE_PADDING;
        int viewportTop = panelY + PAGE_PADDING;
        int viewportBottom = panelY + panelHeight - PAGE_PADDING;
        int viewportHeight = viewportBottom - viewportTop;
        int contentHeight = calculatePageHeight(narrowLayout);
        // Example: a wide page of 710 plus its rows in a 476-pixel viewport allows 234 plus the
        // rows of scrolling; clamping contentScroll here keeps it valid when the page shrinks,
        // e.g. after a mob is removed.
        maxContentScroll = Math.max(0, contentHeight - viewportHeight);
        contentScroll = Math.max(0, Math.min(contentScroll, maxContentScroll));
        int pageTop = viewportTop - contentScroll;

        int x = innerLeft;
        // These section tops mirror the chain in renderPanelLabels, whose labels sit 12 pixels
        // above each widget row; change both together.
        int navY = pageTop + 116;
        int statusY = navY + 48;
        int actionY = statusY + (narrowLayout ? 72 : 52);
        int entriesY = actionY + (narrowLayout ? 64 : 44);
        int nameY = entriesY + getEntriesSectionHeight() + 28;
        int messagesHeaderY = nameY + (narrowLayout ? 52 : 36);
        int chatY = messagesHeaderY + (narrowLayout ? 28 : 22);
        int victoryY = chatY + (narrowLayout ? 48 : 44);
        int defeatY = victoryY + (narrowLayout ? 48 : 44);
        int scheduleY = defeatY + (narrowLayout ? 48 : 44);
        int customFieldsY = scheduleY + 36;
        // tuningY is measured from scheduleY, leaving room for the custom start and end fields
        // under the schedule button.
        int tuningY = scheduleY + (narrowLayout ? 100 : 80);
        // In the wide layout the name field leaves 110 pixels on its right, where the 80-pixel
        // Save Text button sits.
        int fieldWidth = narrowLayout ? contentWidth : contentWidth - 110;

        // floorMod wraps backwards, e.g. from index 0 with 3 raids to 2. The four navigation
        // buttons are built even with an empty list but then do nothing.
        m_142416_(Button.m_253074_(Component.m_237113_("< Raid"), button -> {
            if (!raidTypes.isEmpty()) {
                selectedIndex = Math.floorMod(selectedIndex - 1, raidTypes.size());
                refreshWidgets();
            }
        }).m_252987_(x, navY, narrowLayout ? 86 : 74, 20).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("Raid >"), button -> {
            if (!raidTypes.isEmpty()) {
                // getSelected already folded the index into range during the last rebuild, so
                // plain % is enough and wraps from the last raid to 0.
                selectedIndex = (selectedIndex + 1) % raidTypes.size();
                refreshWidgets();
            }
        }).m_252987_(x + (narrowLayout ? 92 : 80), navY, narrowLayout ? 86 : 74, 20).m_253136_());

        // Appends a default raid, then selects the last position of the reloaded list.
        m_142416_(Button.m_253074_(Component.m_237113_("New Raid"), button -> {
            DynamicRaidTypeManager.RaidTypeDefinition created = createNewRaid();
            DynamicRaidTypeManager.addOrReplace(created);
            requestServerReload();
            loadRaidTypes();
            selectedIndex = Math.max(0, raidTypes.size() - 1);
            refreshWidgets();
        }).m_252987_(x + (narrowLayout ? 184 : 160), navY, narrowLayout ? 96 : 102, 20).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("Close"), button -> m_7379_())
            .m_252987_(x + contentWidth - (narrowLayout ? 72 : 86), navY, narrowLayout ? 72 : 86, 20).m_253136_());

        // With no raids only the navigation buttons exist; everything below needs a selected
        // definition.
        if (raidTypes.isEmpty()) {
            return;
        }

        DynamicRaidTypeManager.RaidTypeDefinition selected = getSelected();
        // Gives a definition with no mob entries a single zombie entry in memory, so the row loop
        // below has something to show.
        ensureSpawnEntries(selected);

        // Each mutator passed to applyToSelected is followed by a store, reload and rebuild, so
        // this label updates through the rebuild and not in place.
        m_142416_(Button.m_253074_(
            Component.m_237113_(selected.enabled ? "Status: Enabled" : "Status: Disabled"),
            button -> applyToSelected(def -> def.enabled = !def.enabled)
        ).m_252987_(x, statusY, narrowLayout ? contentWidth : 140, 20).m_253136_());

        m_142416_(Button.m_253074_(
            Component.m_237113_(DynamicRaidTypeManager.formatSpawnTimeModeLabel(selected)),
            button -> applyToSelected(DynamicRaidTypeManager::cycleSpawnTimeMode)
        ).m_252987_(x, scheduleY, contentWidth, 20).m_253136_());

        // The start and end fields are always created; their flag is set from whether the mode is
        // custom, the same test renderPanelLabels uses before drawing their labels.
        boolean customSpawn = DynamicRaidTypeManager.SPAWN_CUSTOM.equals(DynamicRaidTypeManager.normalizeSpawnTimeMode(selected));
        spawnTimeStartField = new EditBox(this.f_96547_, x, customFieldsY, narrowLayout ? contentWidth : contentWidth / 2 - 4, 20,
            Component.m_237113_("Start tick"));
        spawnTimeStartField.m_94199_(5);
        // The filter accepts at most five digits, so Integer.parseInt in parseWorldTimeTick cannot
        // overflow; the value is read back only by Save Text.
        spawnTimeStartField.m_94153_(value -> value.isEmpty() || value.matches("\\d{0,5}"));
        spawnTimeStartField.m_94144_(Integer.toString(selected.spawnTimeStart));
        spawnTimeStartField.f_93624_ = customSpawn;
        m_142416_(spawnTimeStartField);

        spawnTimeEndField = new EditBox(this.f_96547_, narrowLayout ? x : x + contentWidth / 2 + 4,
            narrowLayout ? customFieldsY + 28 : customFieldsY, narrowLayout ? contentWidth : contentWidth / 2 - 4, 20,
            Component.m_237113_("End tick"));
        spawnTimeEndField.m_94199_(5);
        spawnTimeEndField.m_94153_(value -> value.isEmpty() || value.matches("\\d{0,5}"));
        spawnTimeEndField.m_94144_(Integer.toString(selected.spawnTimeEnd));
        spawnTimeEndField.f_93624_ = customSpawn;
        m_142416_(spawnTimeEndField);

        // The lambda captures this rebuild's selected definition; its id is appended to the force
        // text, which is passed on only when the whole player chain is non-null.
        m_142416_(Button.m_253074_(Component.m_237113_("Test Raid"), button -> {
            if (this.f_96541_ != null && this.f_96541_.f_91074_ != null && this.f_96541_.f_91074_.f_108617_ != null) {
                this.f_96541_.f_91074_.f_108617_.m_246623_("minecoloniescustomraids force " + selected.id);
            }
        }).m_252987_(x, actionY, narrowLayout ? contentWidth : 128, 20).m_253136_());

        // Nothing happens if remove reports failure. Otherwise the index steps back one before
        // reloading: deleting index 0 keeps 0, and deleting the last of 3 leaves index 1, the new
        // last.
        m_142416_(Button.m_253074_(Component.m_237113_("Delete"), button -> {
            if (DynamicRaidTypeManager.remove(selected.id)) {
                requestServerReload();
                selectedIndex = Math.max(0, selectedIndex - 1);
                loadRaidTypes();
                refreshWidgets();
            }
        }).m_252987_(narrowLayout ? x : x + 136, narrowLayout ? actionY + 24 : actionY, narrowLayout ? contentWidth : 116, 20).m_253136_());

        // Rows start one LINE_HEIGHT below the section top, which leaves room for the min/max
        // label drawn 10 pixels above each row.
        int rowY = entriesY + LINE_HEIGHT;
        for (int i = 0; i < selected.spawnEntries.size(); i++) {
            // entryIndex is a per-iteration copy, so each row's callbacks target their own entry.
            // The callbacks call getSelected again and act on whichever raid is selected when they
            // fire.
            int entryIndex = i;
            DynamicRaidTypeManager.RaidSpawnEntry entry = selected.spawnEntries.get(entryIndex);
            SpawnEntryEditorRow row = SpawnEntryEditorRow.create(
                entryIndex,
                this::getAllEntities,
                entityId -> applyEntryEntity(entryIndex, entityId),
                () -> applyEntryCounts(entryIndex),
                () -> removeEntry(entryIndex)
            );
            spawnEntryRows.add(row);
            // Only AbstractWidget instances are registered; any other listener the row returns is
            // ignored.
            for (GuiEventListener widget : row.buildWidgets(
                entry, x, rowY, contentWidth, narrowLayout, this.f_96547_)) {
                if (widget instanceof AbstractWidget abstractWidget) {
                    m_142416_(abstractWidget);
                }
            }
            rowY += getRowHeight();
        }

        // Placed after the last row, so the button moves down as entries are added.
        m_142416_(Button.m_253074_(Component.m_237113_("Add Mob"), button -> addSpawnEntry())
            .m_252987_(x, rowY, narrowLayout ? contentWidth : 120, 20).m_253136_());

        // The name is limited to 64 characters and each message to 200; null stored values show as
        // empty.
        raidNameField = new EditBox(this.f_96547_, x, nameY, fieldWidth, 20, Component.m_237113_("Raid Name"));
        raidNameField.m_94199_(64);
        raidNameField.m_94144_(selected.displayName == null ? "" : selected.displayName);
        m_142416_(raidNameField);

        // Both variants call the same save, which also reads the custom start and end tick fields.
        if (narrowLayout) {
            m_142416_(Button.m_253074_(Component.m_237113_("Save Text"), button -> saveTextFields())
                .m_252987_(x, nameY + 24, contentWidth, 20).m_253136_());
        } else {
            m_142416_(Button.m_253074_(Component.m_237113_("Save Text"), button -> saveTextFields())
                .m_252987_(x + contentWidth - 80, nameY, 80, 20).m_253136_());
        }

        chatMessageField = new EditBox(this.f_96547_, x, chatY, contentWidth, 20, Component.m_237113_("Chat Message"));
        chatMessageField.m_94199_(200);
        chatMessageField.m_94144_(selected.chatMessage == null ? "" : selected.chatMessage);
        m_142416_(chatMessageField);

        victoryMessageField = new EditBox(this.f_96547_, x, victoryY, contentWidth, 20, Component.m_237113_("Victory Message"));
        victoryMessageField.m_94199_(200);
        victoryMessageField.m_94144_(selected.victoryMessage == null ? "" : selected.victoryMessage);
        m_142416_(victoryMessageField);

        defeatMessageField = new EditBox(this.f_96547_, x, defeatY, contentWidth, 20, Component.m_237113_("Defeat Message"));
        defeatMessageField.m_94199_(200);
        defeatMessageField.m_94144_(selected.defeatMessage == null ? "" : selected.defeatMessage);
        m_142416_(defeatMessageField);

        // Level steps by 5 and stops at 0, e.g. 3 becomes 0; Level + has no upper limit.
        m_142416_(Button.m_253074_(Component.m_237113_("Level -"), button ->
            applyToSelected(def -> def.minColonyRaidLevel = Math.max(0, def.minColonyRaidLevel - 5))
        ).m_252987_(x, tuningY, narrowLayout ? contentWidth : 106, 20).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("Level +"), button ->
            applyToSelected(def -> def.minColonyRaidLevel += 5)
        ).m_252987_(narrowLayout ? x : x + 112, narrowLayout ? tuningY + 24 : tuningY, narrowLayout ? contentWidth : 106, 20).m_253136_());

        // Weight steps by 1 and never drops below 1.
        m_142416_(Button.m_253074_(Component.m_237113_("Weight -"), button ->
            applyToSelected(def -> def.weight = Math.max(1, def.weight - 1))
        ).m_252987_(x, narrowLayout ? tuningY + 64 : tuningY + 40, narrowLayout ? contentWidth : 106, 20).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("Weight +"), button ->
            applyToSelected(def -> def.weight += 1)
        ).m_252987_(narrowLayout ? x : x + 112, narrowLayout ? tuningY + 88 : tuningY + 40, narrowLayout ? contentWidth : 106, 20).m_253136_());
    }

    private int getRowHeight() {
        return narrowLayout ? SpawnEntryEditorRow.ROW_HEIGHT_NARROW : SpawnEntryEditorRow.ROW_HEIGHT_WIDE;
    }

    /**
     * Rows plus 28 pixels for the Add Mob button; a raid without an entry list is sized as one
     * row, e.g. 3 entries give 3 rows plus 28.
     */
    private int getEntriesSectionHeight() {
        DynamicRaidTypeManager.RaidTypeDefinition selected = getSelected();
        if (selected == null || selected.spawnEntries == null) {
            return getRowHeight() + 28;
        }
        return selected.spawnEntries.size() * getRowHeight() + 28;
    }

    /**
     * A null or empty list is replaced by a new list holding one zombie entry built with the
     * arguments 1 and 2; addOrReplace is not called here.
     */
    private void ensureSpawnEntries(DynamicRaidTypeManager.RaidTypeDefinition def) {
        if (def.spawnEntries == null || def.spawnEntries.isEmpty()) {
            def.spawnEntries = new ArrayList<>();
            def.spawnEntries.add(DynamicRaidTypeManager.createSpawnEntry("minecraft:zombie", 1, 2));
        }
    }

    /**
     * New entries use the first registry id in sorted order, not the zombie default.
     */
    private void addSpawnEntry() {
        DynamicRaidTypeManager.RaidTypeDefinition selected = getSelected();
        if (selected == null) {
            return;
        }
        ensureSpawnEntries(selected);
        selected.spawnEntries.add(DynamicRaidTypeManager.createSpawnEntry(firstEntity(), 1, 2));
        DynamicRaidTypeManager.addOrReplace(selected);
        requestServerReload();
        loadRaidTypes();
        refreshWidgets();
    }

    /**
     * Refuses to remove the only remaining entry, so a raid always keeps at least one mob;
     * out-of-range indexes are ignored.
     */
    private void removeEntry(int index) {
        DynamicRaidTypeManager.RaidTypeDefinition selected = getSelected();
        if (selected == null || selected.spawnEntries == null || selected.spawnEntries.size() <= 1) {
            return;
        }
        if (index < 0 || index >= selected.spawnEntries.size()) {
            return;
        }
        selected.spawnEntries.remove(index);
        DynamicRaidTypeManager.addOrReplace(selected);
        requestServerReload();
        loadRaidTypes();
        refreshWidgets();
    }

    /**
     * Bounds are checked again because the index was captured when the row was built, and the list
     * may have changed since.
     */
    private void applyEntryEntity(int index, String entityId) {
        DynamicRaidTypeManager.RaidTypeDefinition selected = getSelected();
        if (selected == null || selected.spawnEntries == null || index < 0 || index >= selected.spawnEntries.size()) {
            return;
        }
        selected.spawnEntries.get(index).entityId = entityId;
        DynamicRaidTypeManager.addOrReplace(selected);
        requestServerReload();
        loadRaidTypes();
        refreshWidgets();
    }

    /**
     * Changes nothing itself; it stores the selected definition as it now stands, then reloads and
     * rebuilds.
     */
    private void applyEntryCounts(int index) {
        DynamicRaidTypeManager.RaidTypeDefinition selected = getSelected();
        if (selected == null || selected.spawnEntries == null || index < 0 || index >= selected.spawnEntries.size()) {
            return;
        }
        DynamicRaidTypeManager.addOrReplace(selected);
        requestServerReload();
        loadRaidTypes();
        refreshWidgets();
    }

    /**
     * Returns null for an empty list; otherwise it folds selectedIndex into range first, e.g. -1
     * with 4 raids becomes 3, so callers never index out of bounds.
     */
    private DynamicRaidTypeManager.RaidTypeDefinition getSelected() {
        if (raidTypes.isEmpty()) {
            return null;
        }
        selectedIndex = Math.floorMod(selectedIndex, raidTypes.size());
        return raidTypes.get(selectedIndex);
    }

    /**
     * Shared edit path: mutate, force the native type back to 'none', store, request a reload,
     * reload the list and rebuild. Because the reload runs before the rebuild, the widgets show
     * the definitions as listAll returns them.
     */
    private void applyToSelected(Consumer<DynamicRaidTypeManager.RaidTypeDefinition> mutator) {
        DynamicRaidTypeManager.RaidTypeDefinition selected = getSelected();
        if (selected == null) {
            return;
        }
        mutator.accept(selected);
        normalizeNativeRaidType(selected);
        DynamicRaidTypeManager.addOrReplace(selected);
        requestServerReload();
        loadRaidTypes();
        refreshWidgets();
    }

    /**
     * The name is numbered from the current count: 2 raids give 'Custom Raid 3' and id
     * 'custom_raid_3', or 'custom_raid_3_1' if that id is taken. Other defaults are night only,
     * ticks 0 to 12000, level 75, weight 5 and one entry.
     */
    private DynamicRaidTypeManager.RaidTypeDefinition createNewRaid() {
        int next = raidTypes.size() + 1;
        DynamicRaidTypeManager.RaidTypeDefinition def = new DynamicRaidTypeManager.RaidTypeDefinition();
        def.displayName = "Custom Raid " + next;
        def.id = resolveUniqueRaidId(slugifyRaidId(def.displayName), null);
        def.enabled = true;
        def.spawnTimeMode = DynamicRaidTypeManager.SPAWN_NIGHT_ONLY;
        def.spawnTimeStart = 0;
        def.spawnTimeEnd = 12000;
        def.minColonyRaidLevel = 75;
        def.weight = 5;
        def.minecoloniesRaidType = "none";
        def.chatMessage = "Raid incoming: {raid}!";
        def.victoryMessage = "{title} has been defeated!";
        def.defeatMessage = "{title} has breached your colony!";
        def.spawnEntries = new ArrayList<>();
        def.spawnEntries.add(DynamicRaidTypeManager.createSpawnEntry(firstEntity(), 1, 2));
        return def;
    }

    /**
     * The id follows the edited name: the name is slugified and made unique while accepting the
     * raid's own id, and a changed id causes the old one to be removed before the definition is
     * stored again. Blank tick fields keep their old values.
     */
    private void saveTextFields() {
        DynamicRaidTypeManager.RaidTypeDefinition selected = getSelected();
        if (selected == null || raidNameField == null || chatMessageField == null || victoryMessageField == null || defeatMessageField == null) {
            return;
        }
        String oldId = selected.id;
        String desiredId = resolveUniqueRaidId(slugifyRaidId(raidNameField.m_94155_()), oldId);
        // An unchanged name yields the same id, because resolveUniqueRaidId accepts the raid's
        // current id, so no removal happens.
        if (!desiredId.equals(oldId)) {
            DynamicRaidTypeManager.remove(oldId);
            selected.id = desiredId;
        }
        // The display name is only trimmed and keeps its case; only the id is slugified.
        selected.displayName = raidNameField.m_94155_().trim();
        selected.chatMessage = chatMessageField.m_94155_().trim();
        selected.victoryMessage = victoryMessageField.m_94155_().trim();
        selected.defeatMessage = defeatMessageField.m_94155_().trim();
        if (spawnTimeStartField != null) {
            selected.spawnTimeStart = parseWorldTimeTick(spawnTimeStartField.m_94155_(), selected.spawnTimeStart);
        }
        if (spawnTimeEndField != null) {
            selected.spawnTimeEnd = parseWorldTimeTick(spawnTimeEndField.m_94155_(), selected.spawnTimeEnd);
        }
        normalizeNativeRaidType(selected);
        DynamicRaidTypeManager.addOrReplace(selected);
        requestServerReload();
        loadRaidTypes();
        // A renamed raid is added again at the end of the list, so the selection follows it.
        selectedIndex = raidTypes.indexOf(selected);
        refreshWidgets();
    }

    /**
     * Null, blank or unparsable text returns the fallback; a parsed number goes through
     * clampWorldTimeTick.
     */
    private int parseWorldTimeTick(String value, int fallback) {
        if (value == null || value.isBlank()) {
            return fallback;
        }
        try {
            return DynamicRaidTypeManager.clampWorldTimeTick(Integer.parseInt(value.trim()));
        } catch (NumberFormatException ex) {
            return fallback;
        }
    }

    /**
     * Lowercases the input, keeps letters and digits, turns each run of other characters into one
     * underscore and strips underscores at both ends. Example: '  Night Raid!! #2 ' becomes
     * 'night_raid_2', and input with no letters or digits becomes 'custom_raid'.
     */
    private String slugifyRaidId(String input) {
        if (input == null) {
            return "";
        }
        String normalized = input.trim().toLowerCase(Locale.ROOT);
        StringBuilder builder = new StringBuilder();
        boolean lastWasUnderscore = false;

        for (int i = 0; i < normalized.length(); i++) {
            char ch = normalized.charAt(i);
            if (Character.isLetterOrDigit(ch)) {
                builder.append(ch);
                lastWasUnderscore = false;
            } else if (!lastWasUnderscore) {
                builder.append('_');
                lastWasUnderscore = true;
            }
        }

        String slug = builder.toString().replaceAll("^_+|_+$", "");
        return slug.isBlank() ? "custom_raid" : slug;
    }

    /**
     * Tries the base, then base_1, base_2 and so on, until getById finds nothing or the candidate
     * equals currentId ignoring case; a null or blank base becomes 'custom_raid'.
     */
    private String resolveUniqueRaidId(String baseId, String currentId) {
        String normalizedBase = baseId == null || baseId.isBlank() ? "custom_raid" : baseId.trim().toLowerCase(Locale.ROOT);
        String candidate = normalizedBase;
        int suffix = 0;

        while (true) {
            DynamicRaidTypeManager.RaidTypeDefinition existing = DynamicRaidTypeManager.getById(candidate);
            if (existing == null || candidate.equalsIgnoreCase(currentId)) {
                return candidate;
            }
            suffix++;
            candidate = normalizedBase + "_" + suffix;
        }
    }

    /**
     * Falls back to zombie only when the registry yields no ids.
     */
    private String firstEntity() {
        List<String> entities = getAllEntities();
        if (!entities.isEmpty()) {
            return entities.get(0);
        }
        return "minecraft:zombie";
    }

    /**
     * Builds a fresh sorted list of every key in the f_256780_ registry, as strings, on each call;
     * rows receive this method as a supplier.
     */
    private List<String> getAllEntities() {
        List<String> entities = new ArrayList<>();
        for (ResourceLocation resourceLocation : BuiltInRegistries.f_256780_.m_6566_()) {
            entities.add(resourceLocation.toString());
        }
        Collections.sort(entities);
        return entities;
    }

    /**
     * Sends the reload text only when the player chain is non-null; otherwise it silently does
     * nothing.
     */
    private void requestServerReload() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null && mc.f_91074_.f_108617_ != null) {
            mc.f_91074_.f_108617_.m_246623_("minecoloniescustomraids reload");
        }
    }

    /**
     * For key codes 257 and 335, the first row whose mob field is focused commits its entity and
     * the key is consumed; other keys, or these keys with no such row, get the default handling.
     */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 257 || keyCode == 335) {
            for (SpawnEntryEditorRow row : spawnEntryRows) {
                if (row.isMobFieldFocused()) {
                    row.commitEntityOnEnter();
                    return true;
                }
            }
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Panel geometry is recomputed every frame from the current screen size. The backgrounds and
     * scroll bar are drawn first, then the widgets and labels are drawn between m_280588_, which
     * receives the viewport rectangle, and m_280618_.
     */
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(guiGraphics);
        panelWidth = getPanelWidth();
        panelHeight = getPanelHeight();
        panelX = (f_96543_ - panelWidth) / 2;
        panelY = (f_96544_ - panelHeight) / 2;
        narrowLayout = isNarrowLayout(panelWidth);

        int innerLeft = panelX + PAGE_PADDING;
        int innerRight = panelX + panelWidth - PAGE_PADDING;
        int viewportTop = panelY + PAGE_PADDING;
        int viewportBottom = panelY + panelHeight - PAGE_PADDING;

        // Layers in order: the outer rectangle, a 1-pixel inset, a header band reaching 36 pixels
        // below the top, and the viewport area.
        guiGraphics.m_280509_(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xCC0A0A0A);
        guiGraphics.m_280509_(panelX + 1, panelY + 1, panelX + panelWidth - 1, panelY + panelHeight - 1, 0xCC10161D);
        guiGraphics.m_280509_(panelX + 1, panelY + 1, panelX + panelWidth - 1, panelY + 36, 0xCC1D2A3A);
        guiGraphics.m_280509_(innerLeft, viewportTop, innerRight, viewportBottom, 0x66131A22);

        drawScrollBar(guiGraphics, panelX, panelY, panelWidth, panelHeight);

        guiGraphics.m_280588_(innerLeft, viewportTop, innerRight, viewportBottom);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        renderPanelLabels(guiGraphics, innerLeft, innerRight, viewportTop, viewportBottom, mouseX, mouseY);
        guiGraphics.m_280618_();
    }

    /**
     * The section tops repeat the chain in refreshWidgets. Each label sits 12 pixels above its
     * widget row, except the placeholder header, which is drawn at messagesHeaderY itself.
     */
    private void renderPanelLabels(
        GuiGraphics guiGraphics,
        int innerLeft,
        int innerRight,
        int viewportTop,
        int viewportBottom,
        int mouseX,
        int mouseY
    ) {
        // The title and subtitle are placed from pageTop, so they scroll with the page.
        int pageTop = viewportTop - contentScroll;
        guiGraphics.m_280056_(this.f_96547_, "MineColonies Custom Raids", innerLeft, pageTop, 0xFFF6D58B, false);
        guiGraphics.m_280056_(this.f_96547_, "Edit raid settings: mob composition, rename, tune level/weight, test.", innerLeft, pageTop + 16, 0xFFB8C7D9, false);

        DynamicRaidTypeManager.RaidTypeDefinition selected = getSelected();
        if (selected != null) {
            int navY = pageTop + 116;
            int statusY = navY + 48;
            int actionY = statusY + (narrowLayout ? 72 : 52);
            int entriesY = actionY + (narrowLayout ? 64 : 44);
            int nameY = entriesY + getEntriesSectionHeight() + 28;
            int messagesHeaderY = nameY + (narrowLayout ? 52 : 36);
            int chatY = messagesHeaderY + (narrowLayout ? 28 : 22);
            int victoryY = chatY + (narrowLayout ? 48 : 44);
            int defeatY = victoryY + (narrowLayout ? 48 : 44);
            int scheduleY = defeatY + (narrowLayout ? 48 : 44);
            int customFieldsY = scheduleY + 36;
            int tuningY = scheduleY + (narrowLayout ? 100 : 80);
            String composition = DynamicRaidTypeManager.formatCompositionSummary(selected);

            guiGraphics.m_280056_(this.f_96547_, "Selected Raid: " + selected.displayName, innerLeft, pageTop + 42, 0xFFFFFFFF, false);
            guiGraphics.m_280056_(
                this.f_96547_,
                "Composition: " + composition + " | " + (selected.enabled ? "Enabled" : "Disabled") + " | " + DynamicRaidTypeManager.formatSpawnTimeModeLabel(selected),
                innerLeft,
                pageTop + 56,
                0xFFD9EFFC,
                false
            );
            guiGraphics.m_280056_(
                this.f_96547_,
                "Min Colony Level: " + selected.minColonyRaidLevel + " | Weight: " + selected.weight + " | Native: " + (selected.minecoloniesRaidType == null ? "none" : selected.minecoloniesRaidType),
                innerLeft,
                pageTop + 70,
                0xFFC7FFC7,
                false
            );

            drawInfoLabel(guiGraphics, "Navigation", "Switch between raid templates and create new ones.", innerLeft, navY - 12, mouseX, mouseY);
            drawInfoLabel(guiGraphics, "Raid Status", "Enable or disable this raid template.", innerLeft, statusY - 12, mouseX, mouseY);
            drawInfoLabel(guiGraphics, "Spawn Schedule", List.of(
                "Click to cycle: Night only, Day only, Day & night, or Custom.",
                "World time ticks are 0-23999 per day (0 = sunrise, 6000 = noon, 13000 = night).",
                "Custom: inclusive start/end ticks. If start > end, the window wraps past midnight.",
                "Example: 1800 to 2500 = early morning only."
            ), innerLeft, scheduleY - 12, mouseX, mouseY);
            if (DynamicRaidTypeManager.SPAWN_CUSTOM.equals(DynamicRaidTypeManager.normalizeSpawnTimeMode(selected))) {
                guiGraphics.m_280056_(this.f_96547_, "Start tick", innerLeft, customFieldsY - 12, 0xFF90A8C0, false);
                // The End tick label follows its field: beside the start field when wide, 28
                // pixels below it when narrow.
                guiGraphics.m_280056_(this.f_96547_, "End tick", narrowLayout ? innerLeft : innerLeft + (innerRight - innerLeft) / 2 + 4,
                    narrowLayout ? customFieldsY + 28 - 12 : customFieldsY - 12, 0xFF90A8C0, false);
            }
            drawInfoLabel(guiGraphics, "Testing / Delete", "Test this raid now or remove the template.", innerLeft, actionY - 12, mouseX, mouseY);
            drawInfoLabel(guiGraphics, "Spawn Entries", "Each mob has its own min/max spawn count.", innerLeft, entriesY - 12, mouseX, mouseY);

            // Uses the same row pitch as the editor rows, with each min/max label 10 pixels above
            // its row.
            int rowY = entriesY + LINE_HEIGHT;
            if (selected.spawnEntries != null) {
                for (int i = 0; i < selected.spawnEntries.size(); i++) {
                    DynamicRaidTypeManager.RaidSpawnEntry entry = selected.spawnEntries.get(i);
                    guiGraphics.m_280056_(this.f_96547_, "Mob " + (i + 1) + ": min " + entry.minCount + ", max " + entry.maxCount, innerLeft, rowY - 10, 0xFF90A8C0, false);
                    rowY += getRowHeight();
                }
            }

            drawInfoLabel(guiGraphics, "Raid Name", "Display name shown in UI and notifications.", innerLeft, nameY - 12, mouseX, mouseY);
            drawInfoLabel(guiGraphics, "Message Placeholders", RAID_MESSAGE_PLACEHOLDER_TOOLTIP, innerLeft, messagesHeaderY, mouseX, mouseY);
            drawInfoLabel(guiGraphics, "Chat Alert", "Broadcast to all players when this raid begins.", innerLeft, chatY - 12, mouseX, mouseY);
            drawInfoLabel(guiGraphics, "Victory Message", "Sent when all custom raid mobs are defeated (boss bar empty).", innerLeft, victoryY - 12, mouseX, mouseY);
            drawInfoLabel(guiGraphics, "Defeat Message", "Sent when all guards and citizens are dead and a raid mob is within 16 blocks of the town hall.", innerLeft, defeatY - 12, mouseX, mouseY);
            drawInfoLabel(guiGraphics, "Level: " + selected.minColonyRaidLevel, "Minimum colony raid level required for this raid.", innerLeft, tuningY - 12, mouseX, mouseY);
            drawInfoLabel(guiGraphics, "Weight: " + selected.weight, "Selection chance weight when multiple raids are eligible.", innerLeft, tuningY + (narrowLayout ? 52 : 28), mouseX, mouseY);
            // The hint stays until the page is scrolled to its end.
            if (contentScroll < maxContentScroll) {
                guiGraphics.m_280056_(this.f_96547_, "Scroll for more", innerRight - 90, viewportBottom - 10, 0xFF90A8C0, false);
            }
        } else {
            guiGraphics.m_280056_(this.f_96547_, "No raid types found. Click New Raid to create your first template.", innerLeft, pageTop + 54, 0xFFFFB3B3, false);
        }
    }

    /**
     * Each wheel notch moves 24 pixels, up for a positive delta and down otherwise, clamped to
     * 0..maxContentScroll; with nothing to scroll, or no change, the default handler runs.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (maxContentScroll > 0) {
            int step = delta > 0 ? -24 : 24;
            int newScroll = Math.max(0, Math.min(maxContentScroll, contentScroll + step));
            if (newScroll != contentScroll) {
                contentScroll = newScroll;
                // The rebuild fills each field from the stored data, so text typed but not yet
                // saved is handed to the new fields, which are built in the same order.
                List<String> typed = editBoxes().stream().map(EditBox::m_94155_).toList();
                refreshWidgets();
                List<EditBox> rebuilt = editBoxes();
                for (int i = 0; i < typed.size(); i++) {
                    rebuilt.get(i).m_94144_(typed.get(i));
                }
                return true;
            }
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    /**
     * Returns the EditBoxes in registration order, which each rebuild repeats, so position i
     * refers to the same field before and after.
     */
    private List<EditBox> editBoxes() {
        return m_6702_().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).toList();
    }

    /**
     * Example: screen width 480 gives 468, under 520 and so narrow; width 900 gives 888, which is
     * clamped to 720.
     */
    private int getPanelWidth() {
        return Math.min(MAX_PANEL_WIDTH, Math.max(MIN_PANEL_WIDTH, f_96543_ - PAGE_PADDING));
    }

    /**
     * Example: height 300 gives 288; heights up to 272 give the 260 minimum, and 512 or more give
     * 500.
     */
    private int getPanelHeight() {
        return Math.min(MAX_PANEL_HEIGHT, Math.max(MIN_PANEL_HEIGHT, f_96544_ - PAGE_PADDING));
    }

    private boolean isNarrowLayout(int panelWidth) {
        return panelWidth < 520;
    }

    /**
     * Adds a fixed height per section, sized to match the offsets in refreshWidgets. Summing the
     * constants, a wide page is 710 plus its entry rows and a narrow page 862 plus its rows, with
     * at least one row counted.
     */
    private int calculatePageHeight(boolean narrowLayout) {
        DynamicRaidTypeManager.RaidTypeDefinition selected = getSelected();
        int entryCount = selected != null && selected.spawnEntries != null ? Math.max(1, selected.spawnEntries.size()) : 1;
        int rowHeight = narrowLayout ? SpawnEntryEditorRow.ROW_HEIGHT_NARROW : SpawnEntryEditorRow.ROW_HEIGHT_WIDE;
        int height = 202;
        height += narrowLayout ? 72 : 52;
        height += LINE_HEIGHT + entryCount * rowHeight + 28;
        height += narrowLayout ? 96 : 66;
        height += (narrowLayout ? 48 : 44);
        height += (narrowLayout ? 48 : 44);
        height += (narrowLayout ? 108 : 80);
        height += (narrowLayout ? 118 : 52);
        return height + 128;
    }

    /**
     * Any value other than 'none', ignoring case and including null, is replaced by 'none' and
     * reported as a change; loadRaidTypes stores the definition when this returns true.
     */
    private boolean normalizeNativeRaidType(DynamicRaidTypeManager.RaidTypeDefinition def) {
        if (def == null) {
            return false;
        }
        if (!"none".equalsIgnoreCase(def.minecoloniesRaidType)) {
            def.minecoloniesRaidType = "none";
            return true;
        }
        if (def.minecoloniesRaidType == null) {
            def.minecoloniesRaidType = "none";
            return true;
        }
        return false;
    }

    /**
     * Single-line form; it wraps the text in a one-element list.
     */
    private void drawInfoLabel(
        GuiGraphics guiGraphics,
        String label,
        String tooltip,
        int x,
        int y,
        int mouseX,
        int mouseY
    ) {
        drawInfoLabel(guiGraphics, label, List.of(tooltip), x, y, mouseX, mouseY);
    }

    /**
     * Draws the label, then an '[i]' marker 4 pixels past the label's width. The tooltip is built
     * and drawn at the mouse only while the marker is hovered and there are lines to show.
     */
    private void drawInfoLabel(
        GuiGraphics guiGraphics,
        String label,
        List<String> tooltipLines,
        int x,
        int y,
        int mouseX,
        int mouseY
    ) {
        guiGraphics.m_280056_(this.f_96547_, label, x, y, 0xFFE8F3FF, false);
        String icon = "[i]";
        int iconX = x + this.f_96547_.m_92895_(label) + 4;
        int iconY = y;
        guiGraphics.m_280056_(this.f_96547_, icon, iconX, iconY, 0xFF8FC5FF, false);

        int iconWidth = this.f_96547_.m_92895_(icon);
        // The hover box pads the icon by 1 pixel on each side and extends a line height below its top.
        boolean hovered = mouseX >= iconX - 1 && mouseX <= iconX + iconWidth + 1
            && mouseY >= iconY - 1 && mouseY <= iconY + LINE_HEIGHT;
        if (hovered && !tooltipLines.isEmpty()) {
            List<FormattedCharSequence> tooltip = new ArrayList<>(tooltipLines.size());
            for (String line : tooltipLines) {
                tooltip.add(Component.m_237113_(line).m_7532_());
            }
            guiGraphics.m_280245_(this.f_96547_, tooltip, mouseX, mouseY);
        }
    }

    /**
     * Hidden when nothing scrolls. The thumb shrinks as the page grows, down to 18 pixels, and its
     * offset is proportional to contentScroll. Example: a 476-pixel track with maxContentScroll
     * 476 gives a 238-pixel thumb, drawn 119 pixels down at scroll 238.
     */
    private void drawScrollBar(GuiGraphics guiGraphics, int panelX, int panelY, int panelWidth, int panelHeight) {
        if (maxContentScroll <= 0) {
            return;
        }
        // The 3-pixel track sits 7 pixels in from the panel's right edge, inside the 12-pixel
        // padding and outside the viewport.
        int trackX = panelX + panelWidth - 7;
        int trackY = panelY + PAGE_PADDING;
        int trackHeight = (panelY + panelHeight - PAGE_PADDING) - trackY;
        guiGraphics.m_280509_(trackX, trackY, trackX + 3, trackY + trackHeight, 0x66000000);
        int thumbHeight = Math.max(18, (trackHeight * trackHeight) / (trackHeight + maxContentScroll));
        int thumbRange = Math.max(1, trackHeight - thumbHeight);
        int thumbY = trackY + (contentScroll * thumbRange) / maxContentScroll;
        guiGraphics.m_280509_(trackX, thumbY, trackX + 3, thumbY + thumbHeight, 0xFF8FB4D6);
    }
}
