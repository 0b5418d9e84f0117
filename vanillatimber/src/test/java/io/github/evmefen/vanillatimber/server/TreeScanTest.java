/*
 * TreeScan is tested on trees built block by block in a fresh level for each test. Each test
 * breaks the cut log to air, as a break does before it is reported, and passes the broken state
 * and the cutter's yaw to TreeScan.scan. It then checks the returned Tree's counts, pivot, bin,
 * fall spec and roots, or checks for null. When the result is null, the static TreeScan.tooBig
 * tells whether the tree was over a limit or was not a tree at all. Config limits are set per test
 * after Timber.init.
 */
package io.github.evmefen.vanillatimber.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.evmefen.vanillatimber.Timber;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Scans of hand-built trees on the stand-in level, cut at their foot as a player's break leaves them. */
class TreeScanTest {
    /**
     * scan is given the broken log's state, because the log's position is already air when it
     * runs.
     */
    static final BlockState OAK = Blocks.OAK_LOG.defaultBlockState();
    static final BlockState SPRUCE = Blocks.SPRUCE_LOG.defaultBlockState();
    static final BlockState AIR = Blocks.AIR.defaultBlockState();

    /**
     * A new directory per test, handed to ConfigTest.at for Timber.init.
     */
    @TempDir
    Path dir;
    ServerLevel level;

    @BeforeEach
    void world() {
        Timber.init(ConfigTest.at(dir));
        level = new MinecraftServer().overworld();
        // Grass at y 4 over x 0 to 39 and z 0 to 19 is the ground that the trees' y 5 feet stand
        // on.
        for (int x = 0; x < 40; x++) for (int z = 0; z < 20; z++) set(x, 4, z, Blocks.GRASS_BLOCK.defaultBlockState());
    }

    void set(int x, int y, int z, BlockState s) {
        // Flag 3 is Block.UPDATE_ALL, so neighbours and clients are updated.
        level.setBlock(new BlockPos(x, y, z), s, 3);
    }

    /** Leaves at the distance the game would give them. */
    static BlockState leaf(Block block, int distance) {
        // DISTANCE goes up to 7, so a distance of 8 is stored as 7.
        return block.defaultBlockState().setValue(LeavesBlock.DISTANCE, Math.min(7, distance));
    }

    /** An oak with logs at y 5 to 10 and 61 leaves from y 8 to 11. */
    void oak(int x, int z) {
        for (int y = 5; y <= 10; y++) set(x, y, z, OAK);
        for (int y = 8; y <= 11; y++) {
            int r = y <= 9 ? 2 : 1;
            for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++) {
                // && binds tighter than ||, so this skips the y 11 corners and the trunk cells up
                // to y 10.
                if (y == 11 && dx != 0 && dz != 0 || dx == 0 && dz == 0 && y <= 10) continue;
                set(x + dx, y, z + dz, leaf(Blocks.OAK_LEAVES, Math.abs(dx) + Math.abs(dz) + Math.max(0, y - 10)));
            }
        }
    }

    /** Breaks the log as the game does before the break is reported, then scans. */
    Tree chop(BlockPos pos, BlockState log, float yaw) {
        level.setBlock(pos, AIR, 3);
        return TreeScan.scan(level, pos, log, yaw);
    }

    @Test
    void oakFallsFromAboveTheCutAheadOfTheCutter() {
        oak(8, 8);
        BlockPos cut = new BlockPos(8, 5, 8);
        Tree t = chop(cut, OAK, -90f);
        assertNotNull(t);
        // The five logs above the cut, at y 6 to 10.
        assertEquals(5, t.logs());
        assertEquals(61, t.leaves());
        assertTrue(t.parts().stream().allMatch(p -> p.pos().getY() > 5));
        // One ring per log layer, five in all.
        assertArrayEquals(new boolean[] {true, true, true, true, true}, t.logRings());
        // Looking along +x (yaw -90) leans the tree three bins to the right: bin 27. The pivot sits on that side of
        // the trunk, 2 thousandths above the lowest log's floor.
        assertEquals(27, t.bin());
        // Thousandths of a block. py 6002 is the y 6 floor of the lowest log plus 2.
        assertEquals(List.of(8908, 6002, 8772), List.of(t.px(), t.py(), t.pz()));
        assertEquals(6, t.spec().h());
        assertEquals(2, t.spec().rs());
        assertEquals(93, t.spec().hit(), 0, "the open cut under the pivot lets the tree swing past flat");
        assertEquals(List.of(cut), t.roots());
        // The lowest log above the cut.
        assertEquals(new BlockPos(8, 6, 8), t.anchor());
        // With yaw 0 the same tree gets bin 3.
        assertEquals(3, TreeScan.scan(level, cut, OAK, 0f).bin());
    }

    @Test
    void leavesNearerToAnotherTreeStayWithIt() {
        oak(8, 8);
        // The trunks are four apart, so x 10 is two steps from each trunk.
        oak(12, 8);
        Tree t = chop(new BlockPos(8, 5, 8), OAK, 0f);
        assertTrue(t.parts().stream().noneMatch(p -> p.pos().getX() >= 11), "the other oak's logs and leaves stay");
        assertTrue(t.parts().stream().anyMatch(p -> p.pos().getX() == 10), "a leaf as near to both goes with either");
    }

    @Test
    void spruceOfFourLogsAcrossKeepsTheRestOfItsFootLayer() {
        // A 2 by 2 trunk from y 5 to 14 holds 40 logs.
        for (int y = 5; y <= 14; y++) for (int dx = 0; dx < 2; dx++) for (int dz = 0; dz < 2; dz++) set(24 + dx, y, 8 + dz, SPRUCE);
        for (int y = 8; y <= 16; y++) {
            int r = y == 16 ? 0 : y == 15 || y % 2 == 1 ? 1 : 2;
            for (int x = 24 - r; x <= 25 + r; x++) for (int z = 8 - r; z <= 9 + r; z++) {
                if (y <= 14 && x >= 24 && x <= 25 && z >= 8 && z <= 9) continue;
                // Steps out of the 2 by 2 trunk footprint, plus the height above y 14.
                int d = Math.max(0, Math.max(24 - x, x - 25)) + Math.max(0, Math.max(8 - z, z - 9)) + Math.max(0, y - 14);
                set(x, y, z, leaf(Blocks.SPRUCE_LEAVES, d));
            }
        }
        Tree t = chop(new BlockPos(24, 5, 8), SPRUCE, -90f);
        assertNotNull(t);
        // 39 is the 40 logs minus the one cut, so the other three foot logs go with the tree.
        assertEquals(39, t.logs());
        assertEquals(List.of(25824, 5002, 9550), List.of(t.px(), t.py(), t.pz()));
        assertEquals(90, t.spec().hit(), 0, "standing on its ground, it lies flat");
        // Ten layers, y 5 to 14.
        assertEquals(10, t.logRings().length);
        assertEquals(4, t.roots().size(), "a sapling for each cell of the foot");
    }

    @Test
    void aTreeOverMaxLogsIsTooBig() {
        oak(8, 8);
        // A limit of 4 is below the oak's 5 logs above the cut.
        Config.set(Config.Key.MAX_LOGS, 4);
        assertNull(chop(new BlockPos(8, 5, 8), OAK, 0f));
        assertTrue(TreeScan.tooBig);
    }

    @Test
    void maxBlocksCountsTheLeavesAndLeavesWithNoLogNearGoWithTheTree() {
        oak(8, 8);
        for (int x = 11; x <= 16; x++) set(x, 9, 8, leaf(Blocks.OAK_LEAVES, 7));
        Config.set(Config.Key.MAX_BLOCKS, 67);
        // 61 crown leaves plus the six at x 11 to 16, from 3 to 8 steps from the trunk at x 8.
        assertEquals(67, chop(new BlockPos(8, 5, 8), OAK, 0f).leaves(), "six leaves out to eight steps from the trunk too");
        set(8, 5, 8, OAK);
        // The same oak passes at 67 but not at 66, so the leaves alone fill this limit.
        Config.set(Config.Key.MAX_BLOCKS, 66);
        assertNull(chop(new BlockPos(8, 5, 8), OAK, 0f));
        assertTrue(TreeScan.tooBig);
    }

    @Test
    void aColumnOfLogsWithoutACrownIsNoTree() {
        for (int y = 5; y <= 8; y++) set(32, y, 8, OAK);
        assertNull(chop(new BlockPos(32, 5, 8), OAK, 0f));
        // tooBig stays false, which separates "not a tree" from "over a limit".
        assertFalse(TreeScan.tooBig);
    }

    @Test
    void treeTypesFromTheDataFellAHugeMushroom() {
        ProfilerFiller profiler = new ProfilerFiller() {};
        // The reload uses no-op profilers and runs on the calling thread, and join waits for it to
        // finish.
        TreeTypes.listener().reload(CompletableFuture::completedFuture, new MultiPackResourceManager(), profiler, profiler,
                Runnable::run, Runnable::run).join();
        BlockState stem = Blocks.MUSHROOM_STEM.defaultBlockState();
        for (int y = 5; y <= 8; y++) set(16, y, 16, stem);
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) set(16 + dx, 9, 16 + dz, Blocks.RED_MUSHROOM_BLOCK.defaultBlockState());
        Tree t = chop(new BlockPos(16, 5, 16), stem, 0f);
        assertNotNull(t);
        // Four stems with the cut one removed leave three. The nine cap blocks count as leaves.
        assertEquals(3, t.logs());
        assertEquals(9, t.leaves());
    }
}
