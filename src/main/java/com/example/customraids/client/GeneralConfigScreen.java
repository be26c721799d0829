/*
 * Client screen for editing the general CustomRaidConfig values, split over two pages that a
 * footer button switches between. Every button writes straight to its config value through a
 * setter and then calls refreshWidgets. That call rebuilds all rows, so each label shows the value
 * read at rebuild time. Page 0 shows either the MineColonies night-timing rows or the legacy
 * chance/cooldown rows, depending on USE_MINECOLONIES_RAID_TIMING; page 1 holds the boss bar,
 * spawn and visibility rows. Closing saves the config and returns to the parent screen, and render
 * draws the panel, headings and hover tooltips.
 */
package com.example.customraids.client;

import com.example.customraids.config.CustomRaidConfig;
import com.example.customraids.integration.MinecoloniesIntegration;

import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public class GeneralConfigScreen extends Screen {
    /**
     * Used by both refreshWidgets and m_88315_ to centre the panel, so the buttons line up with
     * the drawn background only while both use these constants.
     */
    private static final int PANEL_WIDTH = 420;
    private static final int PANEL_HEIGHT = 390;
    private static final int LINE_HEIGHT = 14;

    private final Screen parent;
    /**
     * Only ever 0 or 1. It lives on this instance, so a newly built screen starts on page 0 again.
     */
    private int page = 0;

    public GeneralConfigScreen(Screen parent) {
        super(Component.m_237113_("Minecolonies CustomRaids - General Settings"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // Uses the same rebuild path that every button click uses.
        refreshWidgets();
    }

    /**
     * Each button handler calls this after changing state. The values captured in the row lambdas
     * are therefore always the ones currently displayed.
     */
    private void refreshWidgets() {
        this.m_169413_();
        // Centres the panel; for example, a width of 854 gives panelX = (854 - 420) / 2 = 217.
        final int panelX = (this.f_96543_ - PANEL_WIDTH) / 2;
        final int panelY = (this.f_96544_ - PANEL_HEIGHT) / 2;

        int x = panelX + 12;
        int y = panelY + 34;

        // The footer buttons sit 28 px above the panel bottom. Done spans x+336 to x+408, which
        // equals panelX+420, the panel's right edge.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Done"), b -> this.m_7379_())
            .m_252987_(x + 336, panelY + PANEL_HEIGHT - 28, 72, 20).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("Raid Editor"), b -> this.f_96541_.m_91152_(new RaidConfigScreen()))
            .m_252987_(x + 236, panelY + PANEL_HEIGHT - 28, 94, 20).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_(page == 0 ? "Page 1/2" : "Page 2/2"), b -> {
            // Cycles the page: (0 + 1) % 2 = 1, and (1 + 1) % 2 = 0.
            page = (page + 1) % 2;
            refreshWidgets();
        }).m_252987_(x + 140, panelY + PANEL_HEIGHT - 28, 90, 20).m_253136_());

        if (page == 0) {
            addBooleanRow(x, y, "Enable Custom Raids", CustomRaidConfig.ENABLE_CUSTOM_RAIDS.get(), v -> CustomRaidConfig.ENABLE_CUSTOM_RAIDS.set(v));
            // Each row advances y by 24: a 20 px button plus a 4 px gap.
            y += 24;

            addBooleanRow(x, y, "Use MC Night Timing",
                CustomRaidConfig.USE_MINECOLONIES_RAID_TIMING.get(), v -> CustomRaidConfig.USE_MINECOLONIES_RAID_TIMING.set(v));
            y += 24;

            // The timing toggle above triggers a rebuild, so switching it swaps this pair of rows
            // immediately.
            if (CustomRaidConfig.USE_MINECOLONIES_RAID_TIMING.get()) {
                // The range includes 0, but m_88315_ treats any value below 1 (both -1 and 0) as
                // "use the MineColonies value".
                addIntRow(x, y, "Min Nights (-1=MC)", CustomRaidConfig.MINIMUM_NIGHTS_BETWEEN_RAIDS.get(), -1, 1, -1, 30,
                    v -> CustomRaidConfig.MINIMUM_NIGHTS_BETWEEN_RAIDS.set(v));
                y += 24;

                addIntRow(x, y, "Avg Nights (-1=MC)", CustomRaidConfig.AVERAGE_NIGHTS_BETWEEN_RAIDS.get(), -1, 1, -1, 50,
                    v -> CustomRaidConfig.AVERAGE_NIGHTS_BETWEEN_RAIDS.set(v));
                y += 24;
            } else {
                // Steps of 10 clamped to 1..1000. From 5, minus gives -5, which is clamped to 1;
                // plus from 1 gives 11.
                addIntRow(x, y, "Raid Chance (1/X)", CustomRaidConfig.RAID_CHANCE.get(), -10, 10, 1, 1000,
                    v -> CustomRaidConfig.RAID_CHANCE.set(v));
                y += 24;

                addIntRow(x, y, "Cooldown (sec)", CustomRaidConfig.RAID_COOLDOWN_SECONDS.get(), -30, 30, 0, 36000,
                    v -> CustomRaidConfig.RAID_COOLDOWN_SECONDS.set(v));
                y += 24;
            }

            // Min and max entities are clamped independently to 1..10, and neither row checks the
            // other.
            addIntRow(x, y, "Min Entities", CustomRaidConfig.MIN_ENTITIES_PER_RAID.get(), -1, 1, 1, 10,
                v -> CustomRaidConfig.MIN_ENTITIES_PER_RAID.set(v));
            y += 24;

            addIntRow(x, y, "Max Entities", CustomRaidConfig.MAX_ENTITIES_PER_RAID.get(), -1, 1, 1, 10,
                v -> CustomRaidConfig.MAX_ENTITIES_PER_RAID.set(v));
            y += 24;

            // Steps of 0.1 within 0.5..5.0, rounded to one decimal by addDoubleRow.
            addDoubleRow(x, y, "Difficulty Mult", CustomRaidConfig.RAID_DIFFICULTY_MULTIPLIER.get(), -0.1, 0.1, 0.5, 5.0,
                v -> CustomRaidConfig.RAID_DIFFICULTY_MULTIPLIER.set(v));
        } else {
            addIntRow(x, y, "Boss Bar Radius", CustomRaidConfig.RAID_BOSS_BAR_RADIUS_BLOCKS.get(), -16, 16, 16, 1024,
                v -> CustomRaidConfig.RAID_BOSS_BAR_RADIUS_BLOCKS.set(v));
            y += 24;

            addIntRow(x, y, "Boss Bar Duration (sec)", CustomRaidConfig.RAID_BOSS_BAR_MAX_DURATION_SECONDS.get(), -30, 30, 60, 7200,
                v -> CustomRaidConfig.RAID_BOSS_BAR_MAX_DURATION_SECONDS.set(v));
            y += 24;

            addIntRow(x, y, "Guidance Interval (ticks)", CustomRaidConfig.RAID_GUIDANCE_INTERVAL_TICKS.get(), -5, 5, 5, 200,
                v -> CustomRaidConfig.RAID_GUIDANCE_INTERVAL_TICKS.set(v));
            y += 24;

            addIntRow(x, y, "Spawn Search Radius", CustomRaidConfig.RAID_SPAWN_SEARCH_RADIUS_BLOCKS.get(), -8, 8, 16, 512,
                v -> CustomRaidConfig.RAID_SPAWN_SEARCH_RADIUS_BLOCKS.set(v));
            y += 24;

            addIntRow(x, y, "Spawn Offset Radius", CustomRaidConfig.RAID_SPAWN_OFFSET_RADIUS_BLOCKS.get(), -4, 4, 4, 256,
                v -> CustomRaidConfig.RAID_SPAWN_OFFSET_RADIUS_BLOCKS.set(v));
            y += 24;

            addIntRow(x, y, "Visibility Fallback", CustomRaidConfig.RAID_VISIBILITY_FALLBACK_RADIUS_BLOCKS.get(), -16, 16, 16, 1024,
                v -> CustomRaidConfig.RAID_VISIBILITY_FALLBACK_RADIUS_BLOCKS.set(v));
            y += 24;

            // Unlike the other radius rows, this one may go down to 0.
            addIntRow(x, y, "Visibility Margin", CustomRaidConfig.RAID_VISIBILITY_MARGIN_BLOCKS.get(), -4, 4, 0, 256,
                v -> CustomRaidConfig.RAID_VISIBILITY_MARGIN_BLOCKS.set(v));
        }
    }

    /**
     * Writes the negation of the value captured at build time. Because each click rebuilds the row
     * with the new value, repeated clicks alternate.
     */
    private void addBooleanRow(int x, int y, String label, boolean current, Consumer<Boolean> setter) {
        this.m_142416_(Button.m_253074_(Component.m_237113_(label + ": " + (current ? "ON" : "OFF")), b -> {
            setter.accept(!current);
            refreshWidgets();
        }).m_252987_(x, y, 408, 20).m_253136_());
    }

    /**
     * minusStep is passed as a negative number. Both buttons add their step to the captured
     * current value and pass the sum, with min and max, to Mth.m_14045_ before calling the setter.
     */
    private void addIntRow(int x, int y, String label, int current, int minusStep, int plusStep,
                           int min, int max, IntConsumer setter) {
        this.m_142416_(Button.m_253074_(Component.m_237113_("-"), b -> {
            setter.accept(Mth.m_14045_(current + minusStep, min, max));
            refreshWidgets();
        }).m_252987_(x, y, 20, 20).m_253136_());

        // The middle button only shows the label and value; its handler is empty.
        this.m_142416_(Button.m_253074_(Component.m_237113_(label + ": " + current), b -> {
        }).m_252987_(x + 24, y, 360, 20).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("+"), b -> {
            setter.accept(Mth.m_14045_(current + plusStep, min, max));
            refreshWidgets();
        }).m_252987_(x + 388, y, 20, 20).m_253136_());
    }

    private void addDoubleRow(int x, int y, String label, double current, double minusStep, double plusStep,
                              double min, double max, Consumer<Double> setter) {
        this.m_142416_(Button.m_253074_(Component.m_237113_("-"), b -> {
            double next = Mth.m_14008_(current + minusStep, min, max);
            // Rounding to tenths stops drift from floating-point addition: 1.0 + 0.1 gives
            // 1.1000000000000001, then Math.round(11.000000000000002) / 10.0 gives 1.1.
            setter.accept(Math.round(next * 10.0) / 10.0);
            refreshWidgets();
        }).m_252987_(x, y, 20, 20).m_253136_());

        this.m_142416_(Button.m_253074_(
            Component.m_237113_(label + ": " + String.format(Locale.ROOT, "%.1f", current)), b -> {
            }).m_252987_(x + 24, y, 360, 20).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("+"), b -> {
            double next = Mth.m_14008_(current + plusStep, min, max);
            setter.accept(Math.round(next * 10.0) / 10.0);
            refreshWidgets();
        }).m_252987_(x + 388, y, 20, 20).m_253136_());
    }

    @Override
    public void m_7379_() {
        // Saves before leaving. The parent screen is restored only when the client reference
        // f_96541_ is non-null.
        CustomRaidConfig.save();
        if (this.f_96541_ != null) {
            this.f_96541_.m_91152_(parent);
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The layers draw back to front: background, panel, text, then super.m_88315_ draws the
        // widgets last, on top.
        this.m_280273_(guiGraphics);

        final int panelX = (this.f_96543_ - PANEL_WIDTH) / 2;
        final int panelY = (this.f_96544_ - PANEL_HEIGHT) / 2;

        // The colours are ARGB with alpha 0xCC, so both the panel and the 25 px title bar are
        // semi-transparent.
        guiGraphics.m_280509_(panelX, panelY, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, 0xCC0A0A0A);
        guiGraphics.m_280509_(panelX + 1, panelY + 1, panelX + PANEL_WIDTH - 1, panelY + 26, 0xCC202C3A);

        guiGraphics.m_280056_(this.f_96547_, "Minecolonies CustomRaids - General Settings", panelX + 10, panelY + 9, 0xFFF6D58B, false);
        guiGraphics.m_280056_(this.f_96547_, page == 0 ? "Core behavior" : "Boss bar, spawn and visibility", panelX + 10, panelY + PANEL_HEIGHT - 30, 0xFFB8C7D9, false);

        if (page == 0) {
            int x = panelX + 12;
            int y = panelY + 22;

            drawInfoLabel(guiGraphics, "MC Night Timing",
                "Matches MineColonies raid nights: no raids before minimum nights, random chance until average+2, then guaranteed.",
                x, y, mouseX, mouseY);

            if (CustomRaidConfig.USE_MINECOLONIES_RAID_TIMING.get()) {
                int minNights = CustomRaidConfig.MINIMUM_NIGHTS_BETWEEN_RAIDS.get();
                // Values below 1 fall back to the MineColonies minimum. The result also feeds the
                // resolved average shown beside it.
                int resolvedMin = minNights >= 1 ? minNights : MinecoloniesIntegration.getMinimumNightsBetweenRaidsFromMc();
                // Resolved as the server resolves it: the average, MineColonies' one included, is
                // raised to at least min + 1, so min 5 with avg 3 resolves to avg 6.
                int resolvedAvg = MinecoloniesIntegration.resolveAverageNightsBetweenRaids(resolvedMin);
                drawInfoLabel(guiGraphics, "Min / Avg Nights",
                    "Resolved: min " + resolvedMin + ", avg " + resolvedAvg
                        + ". Use -1 to read MineColonies server config.",
                    x, y + 36, mouseX, mouseY);
            } else {
                drawInfoLabel(guiGraphics, "Legacy Timing",
                    "v2.1 behavior: 1/raidChance roll every second plus seconds cooldown between raids.",
                    x, y + 36, mouseX, mouseY);
            }
        }

        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Draws a label followed by an "[i]" icon, and shows the tooltip only while the mouse is over
     * the icon.
     */
    private void drawInfoLabel(GuiGraphics guiGraphics, String label, String tooltip, int x, int y, int mouseX, int mouseY) {
        guiGraphics.m_280056_(this.f_96547_, label, x, y, 0xFFE8F3FF, false);

        String icon = "[i]";
        int iconX = x + this.f_96547_.m_92895_(label) + 4;
        int iconY = y;
        guiGraphics.m_280056_(this.f_96547_, icon, iconX, iconY, 0xFF8FC5FF, false);

        int iconWidth = this.f_96547_.m_92895_(icon);
        // The hover box extends 1 px around the icon horizontally and runs from 1 px above it to
        // LINE_HEIGHT (14 px) below its top.
        boolean hovered = mouseX >= iconX - 1 && mouseX <= iconX + iconWidth + 1
            && mouseY >= iconY - 1 && mouseY <= iconY + LINE_HEIGHT;

        if (hovered) {
            guiGraphics.m_280557_(this.f_96547_, Component.m_237113_(tooltip), mouseX, mouseY);
        }
    }
}
