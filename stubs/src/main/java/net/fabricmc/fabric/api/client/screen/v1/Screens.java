// Stand-in for Fabric API: a screen's buttons as a list; adding to it adds the widget to the screen.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.AbstractList;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;

public final class Screens {
    private Screens() {}

    public static List<AbstractWidget> getButtons(Screen screen) {
        List<GuiEventListener> children = screen.children();
        return new AbstractList<>() {
            private List<AbstractWidget> widgets() {
                return children.stream().filter(c -> c instanceof AbstractWidget).map(c -> (AbstractWidget) c).toList();
            }

            @Override public AbstractWidget get(int i) { return widgets().get(i); }

            @Override public int size() { return widgets().size(); }

            // Ignores the index, unlike Fabric API, which inserts there and also registers the
            // widget for drawing.
            @Override public void add(int i, AbstractWidget widget) { children.add(widget); }
        };
    }
}
