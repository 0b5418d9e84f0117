// Stand-in for the host game: something on a screen that takes the player's input.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    default void mouseMoved(double x, double y) {}

    default boolean mouseClicked(double x, double y, int button) { return false; }

    default boolean mouseReleased(double x, double y, int button) { return false; }

    default boolean mouseDragged(double x, double y, int button, double dx, double dy) { return false; }

    default boolean mouseScrolled(double x, double y, double scrollX, double scrollY) { return false; }

    default boolean keyPressed(int key, int scancode, int modifiers) { return false; }

    default boolean charTyped(char c, int modifiers) { return false; }
}
