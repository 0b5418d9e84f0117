/*
 * Once register is called, passes each of Forge's post-init screen events to
 * ProfetEntry.screenInit, with the screen, its size, its listeners and an adder for new ones.
 */
package io.github.evmefen.profetsettings.platform.forge;

import io.github.evmefen.profetsettings.ProfetEntry;

import net.minecraftforge.client.event.ScreenEvent;

final class ForgeClientHooks {
    private ForgeClientHooks() {}

    static void register() {
        // Post fires after the screen has built its own widgets, so the listener list already
        // holds them.
        ScreenEvent.Init.Post.BUS.addListener(e ->
                ProfetEntry.screenInit(
                        e.getScreen(),
                        e.getScreen().width,
                        e.getScreen().height,
                        e.getListenersList(),
                        e::addListener));
    }
}
