/*
 * A one-row editor for a single raid spawn entry, made of a mob-ID text field with an inline
 * completion hint, apply and remove buttons, and steppers for the entry's min and max counts. The
 * caller gets an instance from create with its callbacks, then calls buildWidgets, which returns
 * the widgets for the caller to register. Until buildWidgets runs, mobField is null, so commits
 * and hint updates do nothing. The count buttons change the passed entry in place and then call
 * onCountsChanged. Apply or Enter resolves the typed text through findBestMatch and hands the
 * match to onApplyEntity.
 */
package com.example.customraids.client;

import com.example.customraids.config.DynamicRaidTypeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public final class SpawnEntryEditorRow {
    /**
     * Wide layout: Remove sits at y+24 and is 20 high, so it ends at 44, plus a 4-pixel gap gives
     * 48. Narrow layout: the Max buttons at y+86 end at 106.
     */
    public static final int ROW_HEIGHT_WIDE = 48;
    public static final int ROW_HEIGHT_NARROW = 106;

    /**
     * Only stored and handed back through getIndex; nothing in this class reads it.
     */
    private final int index;
    /**
     * Read again on every keystroke and commit, so the list may change between calls. Its order
     * matters because findBestMatch returns the first hit.
     */
    private final Supplier<List<String>> entitySuggestions;
    private final Consumer<String> onApplyEntity;
    private final Runnable onCountsChanged;
    private final Runnable onRemove;

    /**
     * Replaced on each buildWidgets call; the null checks below cover calls made before the first
     * build.
     */
    private EditBox mobField;
    private Button applyButton;
    private Button removeButton;

    private SpawnEntryEditorRow(
            int index,
            Supplier<List<String>> entitySuggestions,
            Consumer<String> onApplyEntity,
            Runnable onCountsChanged,
            Runnable onRemove
    ) {
        this.index = index;
        this.entitySuggestions = entitySuggestions;
        this.onApplyEntity = onApplyEntity;
        this.onCountsChanged = onCountsChanged;
        this.onRemove = onRemove;
    }

    public static SpawnEntryEditorRow create(
            int index,
            Supplier<List<String>> entitySuggestions,
            Consumer<String> onApplyEntity,
            Runnable onCountsChanged,
            Runnable onRemove
    ) {
        return new SpawnEntryEditorRow(index, entitySuggestions, onApplyEntity, onCountsChanged, onRemove);
    }

    public int getIndex() {
        return index;
    }

    public List<GuiEventListener> buildWidgets(
            DynamicRaidTypeManager.RaidSpawnEntry entry,
            int x,
            int y,
            int contentWidth,
            boolean narrowLayout,
            Font font
    ) {
        List<GuiEventListener> widgets = new ArrayList<>();

        // Wide layout keeps 196 pixels on the right: Apply starts 188 from the right edge, leaving
        // an 8-pixel gap. With contentWidth 400, the field spans x..x+204 and Apply starts at
        // x+212.
        int fieldWidth = narrowLayout ? contentWidth : contentWidth - 196;
        mobField = new EditBox(font, x, y + (narrowLayout ? 14 : 0), fieldWidth, 20, Component.m_237113_("Mob ID"));
        mobField.m_94199_(128);
        mobField.m_94144_(entry.entityId == null ? "" : entry.entityId);
        // Sets the hint for the initial text. mobField is already assigned here, so
        // updateEntitySuggestion does not return early.
        updateEntitySuggestion(mobField.m_94155_());
        mobField.m_94151_(this::updateEntitySuggestion);
        widgets.add(mobField);

        if (narrowLayout) {
            widgets.add(Button.m_253074_(Component.m_237113_("Apply Mob"), button -> commitEntity())
                    .m_252987_(x, y + 38, contentWidth, 20)
                    .m_253136_());

            // Two buttons side by side with an 8-pixel gap. With contentWidth 300, half is 146 and
            // the right button starts at x+154, ending at x+300.
            int half = (contentWidth - 8) / 2;
            widgets.add(Button.m_253074_(Component.m_237113_("Min -"), button -> adjustMin(entry, -1))
                    .m_252987_(x, y + 62, half, 20)
                    .m_253136_());
            widgets.add(Button.m_253074_(Component.m_237113_("Min +"), button -> adjustMin(entry, 1))
                    .m_252987_(x + half + 8, y + 62, half, 20)
                    .m_253136_());
            widgets.add(Button.m_253074_(Component.m_237113_("Max -"), button -> adjustMax(entry, -1))
                    .m_252987_(x, y + 86, half, 20)
                    .m_253136_());
            widgets.add(Button.m_253074_(Component.m_237113_("Max +"), button -> adjustMax(entry, 1))
                    .m_252987_(x + half + 8, y + 86, half, 20)
                    .m_253136_());

            // Only built here; both layouts add Remove to the list once, after the branch.
            removeButton = Button.m_253074_(Component.m_237113_("Remove"), button -> onRemove.run())
                    .m_252987_(x + contentWidth - 72, y, 72, 20)
                    .m_253136_();
        } else {
            // Wide row from the right edge: Apply is 56 wide at -188, then four 28-wide steppers
            // at -128, -96, -64 and -32, with 4-pixel gaps.
            applyButton = Button.m_253074_(Component.m_237113_("Apply"), button -> commitEntity())
                    .m_252987_(x + contentWidth - 188, y, 56, 20)
                    .m_253136_();
            widgets.add(applyButton);

            widgets.add(Button.m_253074_(Component.m_237113_("Min -"), button -> adjustMin(entry, -1))
                    .m_252987_(x + contentWidth - 128, y, 28, 20)
                    .m_253136_());
            widgets.add(Button.m_253074_(Component.m_237113_("Min +"), button -> adjustMin(entry, 1))
                    .m_252987_(x + contentWidth - 96, y, 28, 20)
                    .m_253136_());
            widgets.add(Button.m_253074_(Component.m_237113_("Max -"), button -> adjustMax(entry, -1))
                    .m_252987_(x + contentWidth - 64, y, 28, 20)
                    .m_253136_());
            widgets.add(Button.m_253074_(Component.m_237113_("Max +"), button -> adjustMax(entry, 1))
                    .m_252987_(x + contentWidth - 32, y, 28, 20)
                    .m_253136_());

            // Placed under Apply, which is why the wide row needs 48 pixels rather than 20.
            removeButton = Button.m_253074_(Component.m_237113_("Remove"), button -> onRemove.run())
                    .m_252987_(x + contentWidth - 188, y + 24, 56, 20)
                    .m_253136_();
        }

        widgets.add(removeButton);
        return widgets;
    }

    /**
     * Returns false before buildWidgets, so the caller can check it at any time.
     */
    public boolean isMobFieldFocused() {
        return mobField != null && mobField.m_93696_();
    }

    /**
     * Gives the Enter key the same effect as the Apply button.
     */
    public void commitEntityOnEnter() {
        commitEntity();
    }

    /**
     * An empty typed text applies the first suggestion. Text that matches nothing, or an empty
     * suggestion list, applies nothing.
     */
    private void commitEntity() {
        if (mobField == null) {
            return;
        }
        String best = findBestMatch(entitySuggestions.get(), mobField.m_94155_());
        if (best.isEmpty()) {
            return;
        }
        onApplyEntity.accept(best);
    }

    /**
     * The minimum never drops below 1 and pushes the maximum up with it. For example, min 3 and
     * max 3 with +1 gives 4 and 4, while min 1 with -1 stays at 1. onCountsChanged runs even when
     * nothing changed.
     */
    private void adjustMin(DynamicRaidTypeManager.RaidSpawnEntry entry, int delta) {
        entry.minCount = Math.max(1, entry.minCount + delta);
        if (entry.minCount > entry.maxCount) {
            entry.maxCount = entry.minCount;
        }
        onCountsChanged.run();
    }

    /**
     * The maximum cannot fall below the current minimum: min 2, max 2 with -1 stays at 2.
     */
    private void adjustMax(DynamicRaidTypeManager.RaidSpawnEntry entry, int delta) {
        entry.maxCount = Math.max(entry.minCount, entry.maxCount + delta);
        onCountsChanged.run();
    }

    /**
     * The hint is the untyped rest of the match when the match starts with the typed text,
     * ignoring case; otherwise it shows the whole match. With the list ["minecraft:zombie"],
     * typing "minecraft:z" hints "ombie", while "zom" hints " -> minecraft:zombie". Empty text
     * hints the whole first entry.
     */
    private void updateEntitySuggestion(String query) {
        if (mobField == null) {
            return;
        }
        String best = findBestMatch(entitySuggestions.get(), query);
        if (best.isEmpty()) {
            mobField.m_94167_("");
            return;
        }
        String typed = query == null ? "" : query;
        // Uses the untrimmed text, so "minecraft:zombie " (trailing space) still matches over 16
        // characters, and substring(16) leaves an empty hint.
        if (best.regionMatches(true, 0, typed, 0, Math.min(best.length(), typed.length()))) {
            mobField.m_94167_(best.substring(Math.min(typed.length(), best.length())));
        } else {
            mobField.m_94167_(" -> " + best);
        }
    }

    /**
     * Checks in this order: an empty list gives "", blank text gives the first value, then the
     * first value that starts with the text, then the first that contains it, else "". The query
     * is trimmed and both sides are lowercased with Locale.ROOT.
     */
    private static String findBestMatch(List<String> values, String query) {
        if (values.isEmpty()) {
            return "";
        }
        String normalized = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        if (normalized.isEmpty()) {
            return values.get(0);
        }
        for (String value : values) {
            if (value.toLowerCase(Locale.ROOT).startsWith(normalized)) {
                return value;
            }
        }
        for (String value : values) {
            if (value.toLowerCase(Locale.ROOT).contains(normalized)) {
                return value;
            }
        }
        return "";
    }
}
