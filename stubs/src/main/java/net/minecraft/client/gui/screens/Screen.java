// Stand-in for the host game: a GUI screen. Its init clears and adds its widgets, then the running loader's
// after-init event is posted (Fabric API's AFTER_INIT, Forge's and NeoForge's ScreenEvent.Init.Post), as
// each loader hooks the game's screen init.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraftforge.common.MinecraftForge;
import net.neoforged.neoforge.common.NeoForge;

public abstract class Screen implements GuiEventListener {
    protected final Component title, f_96539_;
    protected Minecraft minecraft, f_96541_;
    public int width, height, f_96543_, f_96544_;
    protected Font f_96547_;
    private final List<GuiEventListener> children = new ArrayList<>();

    protected Screen(Component title) { this.title = f_96539_ = title; }

    public Component getTitle() { return title; }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = f_96541_ = minecraft;
        this.width = f_96543_ = width;
        this.height = f_96544_ = height;
        f_96547_ = minecraft.font;
        children.clear();
        init();
        switch (System.getProperty("standin.loader", "fabric")) {
            case "forge" -> MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.ScreenEvent.Init.Post(this, children));
            case "neoforge" -> NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.ScreenEvent.Init.Post(this, children));
            default -> ScreenEvents.AFTER_INIT.invoker().afterInit(minecraft, this, width, height);
        }
    }

    protected void init() { m_7856_(); }
    protected void m_7856_() {}

    protected <T extends GuiEventListener> T addRenderableWidget(T widget) {
        children.add(widget);
        return widget;
    }
    protected <T extends GuiEventListener> T m_142416_(T widget) { return addRenderableWidget(widget); }

    /** A widget that takes input but draws itself in its owner's render. */
    protected <T extends GuiEventListener> T addWidget(T widget) {
        children.add(widget);
        return widget;
    }
    protected <T extends GuiEventListener> T m_7787_(T widget) { return addWidget(widget); }

    public List<GuiEventListener> children() { return children; }
    public List<GuiEventListener> m_6702_() { return children(); }

    // The input as the mods send it under the other names; a screen answers under its own.
    public void m_94757_(double x, double y) { mouseMoved(x, y); }
    public boolean m_6375_(double x, double y, int button) { return mouseClicked(x, y, button); }
    public boolean m_6348_(double x, double y, int button) { return mouseReleased(x, y, button); }
    public boolean m_7933_(int key, int scancode, int modifiers) { return keyPressed(key, scancode, modifiers); }
    public boolean m_5534_(char c, int modifiers) { return charTyped(c, modifiers); }

    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) { m_88315_(g, mouseX, mouseY, partialTick); }

    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Draws every AbstractWidget child, those added through addWidget too, where the game
        // draws only what addRenderableWidget added.
        for (GuiEventListener c : List.copyOf(children)) if (c instanceof AbstractWidget w) w.render(g, mouseX, mouseY, partialTick);
    }

    @Override
    public void mouseMoved(double x, double y) {
        for (GuiEventListener c : List.copyOf(children)) c.mouseMoved(x, y);
    }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        // A click sets no focus here, and typed keys and characters never go on to a child, where
        // the game passes them to the focused one.
        for (GuiEventListener c : List.copyOf(children)) if (c.mouseClicked(x, y, button)) return true;
        return false;
    }

    @Override
    public boolean mouseReleased(double x, double y, int button) {
        for (GuiEventListener c : List.copyOf(children)) if (c.mouseReleased(x, y, button)) return true;
        return false;
    }

    @Override
    public boolean keyPressed(int key, int scancode, int modifiers) {
        // Only Escape is handled, and it always closes; the game first asks the focused child and
        // shouldCloseOnEsc.
        if (key != 256) return false; // Escape
        onClose();
        return true;
    }

    public void renderBackground(GuiGraphics g) { g.fill(0, 0, width, height, 0xC0101010); }
    public void m_280273_(GuiGraphics g) { renderBackground(g); }

    public void onClose() { minecraft.setScreen(null); }
    public void m_7379_() { onClose(); }

    public void removed() { m_7861_(); }
    public void m_7861_() {}

    public static boolean hasShiftDown() { return held(340) || held(344); }

    /**
     * Counts only the Control keys on every platform, where the game counts the Super keys on
     * macOS.
     */
    public static boolean hasControlDown() { return held(341) || held(345); }

    private static boolean held(int key) { return Minecraft.getInstance().getWindow().held.contains(key); }

    public static boolean isSelectAll(int key) { return key == 65 && hasControlDown() && !hasShiftDown(); }

    public static boolean isCopy(int key) { return key == 67 && hasControlDown() && !hasShiftDown(); }

    public static boolean isCut(int key) { return key == 88 && hasControlDown() && !hasShiftDown(); }

    public static boolean isPaste(int key) { return key == 86 && hasControlDown() && !hasShiftDown(); }
}
