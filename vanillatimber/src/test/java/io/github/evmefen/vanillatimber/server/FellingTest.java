/*
 * Felling tests run on the world that TimberWorld builds for each test. Each test sets up an oak,
 * puts an item in the main hand, mines, ticks until the fall can finish, and then counts the logs
 * still standing and the oak logs lying as items. Two pieces of state are shared across all tests:
 * the static refusal, which the cancel listener reads on every break, and the payloads the client
 * connection has collected, which received() filters. Tests that expect fall or chop payloads call
 * hello() before mining.
 */
package io.github.evmefen.vanillatimber.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.evmefen.vanillatimber.api.TimberEvents;
import io.github.evmefen.vanillatimber.net.ChopCells;
import io.github.evmefen.vanillatimber.net.Hello;
import io.github.evmefen.vanillatimber.net.Settings;
import io.github.evmefen.vanillatimber.net.TreeFall;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Felling, with the mod started through its Fabric entry as the start loads it. */
class FellingTest extends TimberWorld {
    /**
     * Returned by the CANCEL listener on every break. Tests that leave it null see their trees
     * fall, and only aCancelListenerKeepsTheTreeStanding sets it.
     */
    static volatile Component refusal;

    @BeforeAll
    static void client() {
        // The client side of the mod's channel, as its client entry registers it.
        ClientPlayNetworking.registerGlobalReceiver(TreeFall.TYPE, (p, c) -> {});
        // These receivers discard what they get. Tests read the arrivals afterwards through
        // received().
        ClientPlayNetworking.registerGlobalReceiver(Settings.TYPE, (p, c) -> {});
        ClientPlayNetworking.registerGlobalReceiver(ChopCells.TYPE, (p, c) -> {});
        // The listener is registered once for the whole class, so each test shares it and controls
        // it only through refusal.
        TimberEvents.CANCEL.register((level, player, pos, state) -> refusal);
    }

    /** The client greets the server, as the mod's client does when it joins. */
    void hello() {
        ClientPlayNetworking.send(new Hello(Hello.VERSION));
        // One tick lets the server handle the greeting before the test goes on to mine.
        tick(1);
    }

    <T extends CustomPacketPayload> List<T> received(Class<T> type) {
        // Keeps only payloads of the given type, in the order the connection recorded them.
        return mc.getConnection().payloads.stream().filter(type::isInstance).map(type::cast).toList();
    }

    @Test
    void anAxeOnTheBottomLogFellsTheOak() {
        oak();
        hold(Items.IRON_AXE);
        mine(BOTTOM);
        tick(40);
        assertEquals(0, logsStanding());
        // (0, 5, 4) is a crown leaf one block south of the top log.
        assertTrue(level.getBlockState(BOTTOM.offset(0, 4, 1)).isAir(), "the crown went with it");
        // The mined log drops one and the four logs above it drop four, giving five.
        assertEquals(5, logsDropped());
        // One point for the mined log, one for each log of the fall.
        assertEquals(5, player.getMainHandItem().getDamageValue());
    }

    @Test
    void inChopModeTheTreeFallsAfterTheNeededChopsAndTheCutIsSent() {
        // CHOPS set to 1 turns on chop mode, where the first mines only cut the log.
        Config.set(Config.Key.CHOPS, 1);
        oak();
        hello();
        hold(Items.IRON_AXE);
        // The chop count for a five-log tree under the configured curve. For example, if it were
        // 3, chops 1 and 2 run in the loop and the third mine fells the tree.
        int needed = Chops.needed(5, Config.get(Config.Key.CHOP_CURVE));
        for (int chop = 1; chop < needed; chop++) {
            mine(BOTTOM);
            tick(1);
            assertEquals(5, logsStanding(), "chop " + chop + " of " + needed);
        }
        List<ChopCells> cells = received(ChopCells.class);
        // A cut shows up as a ChopCells payload whose only cell is the bottom log's packed
        // position.
        assertTrue(cells.stream().anyMatch(c -> c.cells().length == 1 && c.cells()[0] == BOTTOM.asLong()), "the cut log reached the client");
        mine(BOTTOM);
        tick(40);
        assertEquals(0, logsStanding());
    }

    @Test
    void logsThePlayerPlacedAreNotFelled() {
        hold(Items.OAK_LOG);
        for (int y = 0; y < 5; y++) {
            BlockPos at = BOTTOM.offset(0, y, 0);
            // Each log is placed on top of the block below it, using the UP face of that block.
            player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(at), Direction.UP, at.below(), false));
            // Placing uses up the single log in hand, so the hand is refilled before the next one.
            hold(Items.OAK_LOG);
        }
        // leaves() skips cells that are not air, so it builds only the crown around the placed
        // trunk.
        leaves();
        assertEquals(5, logsStanding());
        hold(Items.IRON_AXE);
        mine(BOTTOM);
        tick(40);
        assertEquals(4, logsStanding());
    }

    @Test
    void aCancelListenerKeepsTheTreeStanding() {
        oak();
        hold(Items.IRON_AXE);
        refusal = Component.literal("not this one");
        // The finally clears refusal even if mining throws, so later tests are not refused.
        try {
            mine(BOTTOM);
        } finally {
            refusal = null;
        }
        tick(40);
        assertEquals(4, logsStanding());
        assertTrue(player.actionBar.getString().endsWith("not this one"));
    }

    @Test
    void withoutAnAxeNothingFalls() {
        oak();
        mine(BOTTOM);
        tick(40);
        // With an empty hand only the mined log breaks and drops.
        assertEquals(4, logsStanding());
        assertEquals(1, logsDropped());
    }

    @Test
    void whenOnlySneakingFellsStandingFellsNothing() {
        // SNEAK set to 1 means only a sneaking break fells the tree.
        Config.set(Config.Key.SNEAK, 1);
        oak();
        hold(Items.IRON_AXE);
        mine(BOTTOM);
        tick(40);
        assertEquals(4, logsStanding());
        player.setShiftKeyDown(true);
        // Offset 1 is now the lowest log left, and breaking it while sneaking fells the other
        // four.
        mine(BOTTOM.offset(0, 1, 0));
        tick(40);
        assertEquals(0, logsStanding());
    }

    @Test
    void settingsReachTheClientAtJoinAndTheFallAfterItsHello() {
        tick(1);
        // The Settings payload sent at join carries require_axe. The -1 default would show up if
        // the key were missing.
        assertEquals(Config.get(Config.Key.REQUIRE_AXE), received(Settings.class).get(0).get("require_axe", -1));
        oak();
        hello();
        hold(Items.IRON_AXE);
        mine(BOTTOM);
        tick(3);
        List<TreeFall> falls = received(TreeFall.class);
        assertEquals(1, falls.size());
        // 53 crown leaves: two layers of 5 by 5 minus the trunk give 48, and the top layer keeps
        // the 5 cells with distance at most 2.
        assertEquals(4 + 53, falls.get(0).blocks(), "the logs above the cut and the crown");
    }

    @Test
    void theTrunkPushesMobsInItsWayAndHurtsEnemies() {
        oak();
        Mob zombie = EntityType.ZOMBIE.create(level), pig = EntityType.PIG.create(level);
        // Facing south, the tree leans three bins to the right: it falls toward -x and +z.
        zombie.moveTo(-1, 1, 6, 0, 0);
        // Both mobs stand south-west of the trunk at (0, 1, 3), in the path of the fall.
        pig.moveTo(-2, 1, 7.5, 0, 0);
        level.addFreshEntity(zombie);
        level.addFreshEntity(pig);
        hold(Items.IRON_AXE);
        mine(BOTTOM);
        tick(40);
        assertTrue(zombie.getDeltaMovement().z > 0 && pig.getDeltaMovement().z > 0, "pushed along the fall");
        assertEquals(zombie.getMaxHealth() - Config.get(Config.Key.TRUNK_DAMAGE), zombie.getHealth());
        // Only the zombie loses TRUNK_DAMAGE health. The pig is pushed but not hurt.
        assertEquals(pig.getMaxHealth(), pig.getHealth());
    }

    @Test
    void aFallCutShortByACrashLeavesNoDisplaysAndItsDropsComeBackOnTheNextStart() {
        oak();
        hold(Items.IRON_AXE);
        // The probe runs with each fall f. It saves the world when f.n is 2 and throws when f.n is
        // 4.
        Fall.probe = f -> {
            if (f.n == 2) server.saveEverything(); // the game saves now and then
            if (f.n == 4) throw new IllegalStateException("crash");
        };
        mine(BOTTOM);
        tick(3);
        // Midway through the fall, block displays are present.
        assertFalse(level.getEntitiesOfClass(Display.BlockDisplay.class, new AABB(-20, -5, -20, 20, 20, 30), e -> true).isEmpty());
        tick(3);
        assertFalse(server.isRunning());
        // After the crash, none of the remaining displays pass Displays::ours.
        assertTrue(level.getEntitiesOfClass(Display.BlockDisplay.class, new AABB(-20, -5, -20, 20, 20, 30), Displays::ours).isEmpty());
        assertEquals(1, logsDropped(), "only the mined log");
        // The probe is cleared before the restart so the new server does not crash again.
        Fall.probe = null;
        server = new MinecraftServer(server.world());
        connect();
        // The new server on the saved world gives back the four logs of the cut-short fall.
        assertEquals(4, logsDropped());
    }
}
