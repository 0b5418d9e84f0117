// Stand-in for Fabric API: screen events; AFTER_INIT follows a screen's own init.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.List;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public final class ScreenEvents {
    public static final Event<AfterInit> AFTER_INIT = new Event<>(listeners -> (client, screen, w, h) -> {
        for (AfterInit l : List.copyOf(listeners)) l.afterInit(client, screen, w, h);
    });

    private ScreenEvents() {}

    public interface AfterInit {
        void afterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
    }
}
