package io.github.evmefen.vanillatimber.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** The mod started through its NeoForge entry: a break reaches Hooks.blockBroken through the mixin its config applies. */
class FellingOnNeoForgeTest extends TimberWorld {
    @Test
    void anAxeOnTheBottomLogFellsTheOak() {
        oak();
        hold(Items.IRON_AXE);
        mine(BOTTOM);
        tick(40);
        assertEquals(0, logsStanding());
        assertEquals(5, logsDropped());
    }
}
