// Stand-in for the host game: the scrolling list of an options screen, two option buttons a row.
package net.minecraft.client.gui.components;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;

public class OptionsList implements GuiEventListener {
    private final Minecraft minecraft;
    private final int width, y0, itemHeight;
    private final Map<OptionInstance<?>, AbstractWidget> buttons = new LinkedHashMap<>();

    /**
     * The height and y1 are not kept, so rows sit at fixed heights below y0 with no scrolling or
     * clipping, where the game's list scrolls and clips them between y0 and y1.
     */
    public OptionsList(Minecraft minecraft, int width, int height, int y0, int y1, int itemHeight) {
        this.minecraft = minecraft;
        this.width = width;
        this.y0 = y0;
        this.itemHeight = itemHeight;
    }

    /** Adds the options, two to a row. */
    public void addSmall(OptionInstance<?>[] options) {
        for (OptionInstance<?> o : options) {
            int i = buttons.size();
            buttons.put(o, o.createButton(minecraft.options, width / 2 - 155 + i % 2 * 160, y0 + 4 + i / 2 * itemHeight, 150));
        }
    }
    public void m_232533_(OptionInstance<?>[] options) { addSmall(options); }

    /** The button of an option, or null. */
    public AbstractWidget findOption(OptionInstance<?> option) { return buttons.get(option); }
    public AbstractWidget m_232535_(OptionInstance<?> option) { return findOption(option); }

    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget w : List.copyOf(buttons.values())) w.render(g, mouseX, mouseY, partialTick);
    }
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) { render(g, mouseX, mouseY, partialTick); }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        for (AbstractWidget w : List.copyOf(buttons.values())) if (w.mouseClicked(x, y, button)) return true;
        return false;
    }
}
