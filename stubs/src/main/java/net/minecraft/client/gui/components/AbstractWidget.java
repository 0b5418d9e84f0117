// Stand-in for the host game: a widget with a box on the screen; a left click inside it presses it.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements GuiEventListener {
    public boolean visible = true, f_93624_ = true;
    /** Whether it takes clicks. */
    public boolean f_93623_ = true;
    private int x, y;
    protected int width, height;
    private final Component message;
    private Tooltip tooltip;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() { return x; }
    public int m_252754_() { return getX(); }

    public int getY() { return y; }
    public int m_252907_() { return getY(); }

    public void setX(int x) { this.x = x; }
    public void m_252865_(int x) { setX(x); }

    public void setY(int y) { this.y = y; }
    public void m_253211_(int y) { setY(y); }

    public int getWidth() { return width; }
    public int m_5711_() { return getWidth(); }

    public int getHeight() { return height; }
    public int m_93694_() { return getHeight(); }

    public Component getMessage() { return message; }

    public Tooltip getTooltip() { return tooltip; }

    public void setTooltip(Tooltip tooltip) { this.tooltip = tooltip; }
    public void m_257544_(Tooltip tooltip) { setTooltip(tooltip); }

    public final void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (visible) renderWidget(g, mouseX, mouseY, partialTick);
    }

    protected abstract void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick);

    public void onClick(double mouseX, double mouseY) {}

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // The hit test matches the game's, but no click sound plays here, where the game plays one
        // before onClick.
        if (!visible || !f_93623_ || button != 0 || mx < x || my < y || mx >= x + width || my >= y + height) return false;
        onClick(mx, my);
        return true;
    }
}
