package io.github.evmefen.vanillatimber.client;

import io.github.evmefen.profetsettings.ProfetSettings;

import net.minecraft.client.gui.screens.Screen;

/** The loaders' config button: the settings hub, opened on this mod's page. */
public final class ConfigHook {
    private ConfigHook() {}

    /** {@code parent} may be null: closing the hub then leaves no screen open. */
    public static Screen create(Screen parent) {
        return ProfetSettings.screen(parent, "vanilla_timber");
    }
}
