// Stand-in for the host game: the title screen the game opens on; it offers nothing the stand-in plays.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() { super(Component.literal("Title Screen")); }
}
