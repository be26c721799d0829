// Stand-in for the game's client (Minecraft 1.20.1), which can't be had here: a screen: its widgets, and the mouse and keys it is given.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    private final Component title;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    /** minecraft. */
    protected Minecraft f_96541_;
    /** width. */
    protected int f_96543_;
    /** height. */
    protected int f_96544_;
    /** font. */
    protected Font f_96547_;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** Called when the screen opens or the window is resized. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.font;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_169413_();
        m_7856_();
    }

    /** init(): builds the widgets. */
    protected void m_7856_() {
    }

    /** clearWidgets(). */
    protected void m_169413_() {
        widgets.clear();
    }

    /** addRenderableWidget(widget). */
    protected <T extends AbstractWidget> T m_142416_(T widget) {
        widgets.add(widget);
        return widget;
    }

    /** children(): the widgets, in the order they were added. */
    public List<? extends GuiEventListener> m_6702_() {
        return getWidgets();
    }

    public List<AbstractWidget> getWidgets() {
        return new ArrayList<>(widgets);
    }

    /** onClose(): by default back to no screen. */
    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    /** render(GuiGraphics, mouseX, mouseY, partialTick): widgets are printed by the host. */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    /** renderBackground(GuiGraphics). */
    public void m_280273_(GuiGraphics graphics) {
    }

    /** keyPressed: 256 Escape closes, 259 Backspace deletes in the focused box. */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape always closes here; the game first asks shouldCloseOnEsc.
        if (keyCode == 256) {
            m_7379_();
            return true;
        }
        EditBox focused = focusedBox();
        // In the game the focused box handles Backspace itself.
        if (keyCode == 259 && focused != null) {
            focused.deleteLast();
            return true;
        }
        return false;
    }

    /** mouseScrolled(mouseX, mouseY, delta). */
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }

    /** The first visible widget under the mouse takes the click; every other loses focus. */
    public boolean mouseClicked(double mouseX, double mouseY) {
        for (AbstractWidget widget : getWidgets()) {
            widget.setFocused(false);
        }
        for (AbstractWidget widget : getWidgets()) {
            if (widget.isMouseOver(mouseX, mouseY)) {
                widget.onClick();
                return true;
            }
        }
        return false;
    }

    /** Typed text arrives one character at a time, so the box's filter judges each. */
    public boolean charTyped(String text) {
        EditBox focused = focusedBox();
        if (focused == null) {
            return false;
        }
        for (char c : text.toCharArray()) {
            focused.insertText(String.valueOf(c));
        }
        return true;
    }

    private EditBox focusedBox() {
        for (AbstractWidget widget : widgets) {
            if (widget instanceof EditBox box && box.m_93696_() && box.f_93624_) {
                return box;
            }
        }
        return null;
    }
}
