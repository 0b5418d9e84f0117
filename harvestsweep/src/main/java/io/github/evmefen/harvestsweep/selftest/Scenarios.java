package io.github.evmefen.harvestsweep.selftest;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** The self-test's field: farmland at y = 100 around x 0, z 0 to 13, the player at its south edge. */
final class Scenarios {
	private Scenarios() {}

	static Script build() {
		Script s = new Script();
		Plants.add(s);
		return s;
	}

	static ServerPlayer player(MinecraftServer server) {
		return server.overworld().players().get(0);
	}

	/** Farmland at y = 100 over x -10 to 10, z -3 to 13, and air for ten blocks above it. */
	static void platform(ServerLevel world) {
		for (int x = -10; x <= 10; x++) for (int z = -3; z <= 13; z++) for (int y = 100; y <= 110; y++)
			world.setBlock(new BlockPos(x, y, z), (y == 100 ? Blocks.FARMLAND : Blocks.AIR).defaultBlockState(),
					Block.UPDATE_CLIENTS);
	}

	/** Takes away the items lying on the field. */
	static void clean(ServerLevel world) {
		for (ItemEntity e : world.getEntitiesOfClass(ItemEntity.class, new AABB(-30, 98, -10, 30, 108, 30), e -> true))
			e.discard();
	}

	/** On the field at x 0, z 0, facing south along +z and looking down at the rows. */
	static void stand(ServerPlayer player) {
		player.moveTo(0.5, 101, 0.5, 0, 30);
	}

	static int count(ServerPlayer player, Item item) {
		return player.getInventory().countItem(item);
	}

	static BlockState ripeWheat() {
		return Blocks.WHEAT.defaultBlockState().setValue(CropBlock.AGE, 7);
	}
}
