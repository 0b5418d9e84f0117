// Stand-in for the Forge loader: events of a screen; Init.Post follows the screen's own init, with its
// widget list.
package net.minecraftforge.client.event;

import java.util.List;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Event;

public abstract class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) { this.screen = screen; }

    public Screen getScreen() { return screen; }

    public abstract static class Init extends ScreenEvent {
        private final List<GuiEventListener> listeners;

        protected Init(Screen screen, List<GuiEventListener> listeners) {
            super(screen);
            this.listeners = listeners;
        }

        public List<GuiEventListener> getListenersList() { return listeners; }

        /**
         * Only adds to the list handed in, unlike Forge, whose event passes the widget on to the
         * screen to add.
         */
        public void addListener(GuiEventListener listener) { listeners.add(listener); }

        public static final class Post extends Init {
            public Post(Screen screen, List<GuiEventListener> listeners) { super(screen, listeners); }
        }
    }
}
