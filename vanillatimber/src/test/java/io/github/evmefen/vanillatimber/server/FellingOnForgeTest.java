package io.github.evmefen.vanillatimber.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** The mod started through its Forge entry: a break reaches Hooks.blockBroken through the Forge side's mixin. */
class FellingOnForgeTest extends TimberWorld {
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
