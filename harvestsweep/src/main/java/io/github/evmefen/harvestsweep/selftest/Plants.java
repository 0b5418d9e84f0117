/*
 * Adds self-test steps to a Script that check how the harvest hook treats tall plants (sugar cane,
 * bamboo, cactus), berries and a mixed field. Each step does its setup on the server: it switches
 * the three tall-plant flags on, resets the platform and player, clears a strip of ground, then
 * runs its case. The case builds plants, sets the held item, calls the hook directly and writes
 * any failures into a StringBuilder. Eight ticks later a named check reads and clears the shared
 * FAIL slot, so each server step must be followed by its own check. A last server step puts the
 * defaults and platform back.
 */
package io.github.evmefen.harvestsweep.selftest;

import io.github.evmefen.harvestsweep.Config;
import io.github.evmefen.harvestsweep.sweep.Hook;
import io.github.evmefen.harvestsweep.sweep.Sweeps;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

final class Plants {
	private Plants() {}

	/** One test case; it writes what went wrong into {@code bad}. */
	private interface Case {
		void run(ServerLevel world, ServerPlayer player, StringBuilder bad);
	}

	// Hands a case's failures from its server step to the check that follows.
	private static final String[] FAIL = {null};

	/**
	 * Box spanning x -30..30, y 98..108, z -10..30, used by have to find item drops still lying on
	 * the ground.
	 */
	private static final net.minecraft.world.phys.AABB ALL =
			new net.minecraft.world.phys.AABB(-30, 98, -10, 30, 108, 30);

	static void add(Script s) {
		s.waitTicks(20);

		// One hoe click on a stalk cuts the whole row of sugar cane down to
		// its bottom block, for one point of wear.
		step(s, "tall/cane", (world, player, bad) -> {
			row(world, Blocks.SAND, Blocks.SUGAR_CANE.defaultBlockState(), 2, 3);
			// Sugar cane needs water beside its soil, so a water strip at z=3 runs next to the
			// sand at z=2.
			for (int x = -4; x <= 4; x++) world.setBlock(new BlockPos(x, 100, 3),
					Blocks.WATER.defaultBlockState(), Block.UPDATE_CLIENTS);
			hold(player, new ItemStack(Items.NETHERITE_HOE));

			var r = click(world, player, new BlockPos(0, 103, 2));
			if (!r.consumesAction()) bad.append("click ").append(r).append("; ");

			// Seven columns each keep their bottom block and lose two, so 7 × 2 = 14 cane should
			// reach the inventory.
			for (int x = -3; x <= 3; x++)
				column(world, bad, x, 2, Blocks.SUGAR_CANE, 1, 3);
			have(world, player, bad, Items.SUGAR_CANE, 14, 14);
			// The whole row costs a single point of durability, not one per block cut.
			if (player.getMainHandItem().getDamageValue() != 1)
				bad.append("wear ").append(player.getMainHandItem().getDamageValue()).append("; ");
		});

		// Stalks one block tall have nothing to cut, so the click passes.
		step(s, "tall/one_block_stays", (world, player, bad) -> {
			row(world, Blocks.SAND, Blocks.SUGAR_CANE.defaultBlockState(), 2, 1);
			hold(player, new ItemStack(Items.NETHERITE_HOE));

			var r = click(world, player, new BlockPos(0, 101, 2));
			if (r != net.minecraft.world.InteractionResult.PASS)
				bad.append("click ").append(r).append("; ");

			for (int x = -3; x <= 3; x++)
				column(world, bad, x, 2, Blocks.SUGAR_CANE, 1, 1);
		});

		// With an empty hand only the clicked stalk is cut.
		step(s, "tall/empty_hand", (world, player, bad) -> {
			row(world, Blocks.GRASS_BLOCK, Blocks.BAMBOO.defaultBlockState(), 2, 5);
			hold(player, net.minecraft.world.item.ItemStack.EMPTY);

			var r = click(world, player, new BlockPos(0, 101, 2));
			if (!r.consumesAction()) bad.append("click ").append(r).append("; ");

			// Only column x=0 is cut down to one block; x=1 checks that its neighbour still stands
			// five tall.
			column(world, bad, 0, 2, Blocks.BAMBOO, 1, 5);
			column(world, bad, 1, 2, Blocks.BAMBOO, 5, 5);
			// The four blocks cut above the bottom one give four bamboo.
			have(world, player, bad, Items.BAMBOO, 4, 4);
		});

		// With a hoe the whole row of bamboo is cut.
		step(s, "tall/bamboo_sweep", (world, player, bad) -> {
			row(world, Blocks.GRASS_BLOCK, Blocks.BAMBOO.defaultBlockState(), 2, 5);
			hold(player, new ItemStack(Items.NETHERITE_HOE));
			click(world, player, new BlockPos(0, 103, 2));

			for (int x = -3; x <= 3; x++) column(world, bad, x, 2, Blocks.BAMBOO, 1, 5);
			// 7 columns × 4 blocks cut = 28 bamboo.
			have(world, player, bad, Items.BAMBOO, 28, 28);
		});

		// Cactus stalks two blocks apart are all cut down to their bottom block.
		step(s, "tall/cactus_and_flower", (world, player, bad) -> {
			// Stalks stand at x = -2, 0 and 2, each three blocks tall.
			for (int x = -2; x <= 2; x += 2) {
				world.setBlock(new BlockPos(x, 100, 2), Blocks.SAND.defaultBlockState(),
						Block.UPDATE_CLIENTS);
				for (int h = 1; h <= 3; h++) world.setBlock(new BlockPos(x, 100 + h, 2),
						Blocks.CACTUS.defaultBlockState(), Block.UPDATE_CLIENTS);
			}
			hold(player, new ItemStack(Items.NETHERITE_HOE));

			click(world, player, new BlockPos(0, 102, 2));

			for (int x = -2; x <= 2; x += 2)
				column(world, bad, x, 2, Blocks.CACTUS, 1, 4);
			// 3 stalks × 2 blocks cut = 6 cactus.
			have(world, player, bad, Items.CACTUS, 6, 6);
		});

		// With bamboo switched off the click passes and nothing is cut.
		step(s, "tall/switched_off", (world, player, bad) -> {
			// Only bamboo is switched off here; step has left sugar cane and cactus on.
			Config.get().bamboo = false;
			row(world, Blocks.GRASS_BLOCK, Blocks.BAMBOO.defaultBlockState(), 2, 4);
			hold(player, new ItemStack(Items.NETHERITE_HOE));

			var r = click(world, player, new BlockPos(0, 102, 2));
			if (r != net.minecraft.world.InteractionResult.PASS)
				bad.append("click ").append(r).append("; ");

			for (int x = -3; x <= 3; x++)
				column(world, bad, x, 2, Blocks.BAMBOO, 4, 4);
		});

		// With the shipped defaults bamboo and cactus are left alone.
		step(s, "tall/defaults", (world, player, bad) -> {
			// Runs after step switched all three flags on, so this tests the values restored from
			// a fresh Config.
			defaults();
			row(world, Blocks.GRASS_BLOCK, Blocks.BAMBOO.defaultBlockState(), 2, 4);
			for (int h = 1; h <= 3; h++) {
				world.setBlock(new BlockPos(5, 100, 2),
						Blocks.SAND.defaultBlockState(), Block.UPDATE_CLIENTS);
				world.setBlock(new BlockPos(5, 100 + h, 2),
						Blocks.CACTUS.defaultBlockState(), Block.UPDATE_CLIENTS);
			}
			hold(player, new ItemStack(Items.NETHERITE_HOE));

			// Both the bamboo row and the cactus must give PASS.
			for (BlockPos at : new BlockPos[] {new BlockPos(0, 102, 2), new BlockPos(5, 102, 2)}) {
				var r = click(world, player, at);
				if (r != net.minecraft.world.InteractionResult.PASS)
					bad.append("click ").append(at.toShortString()).append(' ').append(r).append("; ");
			}

			for (int x = -3; x <= 3; x++) column(world, bad, x, 2, Blocks.BAMBOO, 4, 4);
			column(world, bad, 5, 2, Blocks.CACTUS, 3, 3);

			// Sugar cane is on by default.
			if (!Config.get().sugarCane) bad.append("sugar cane is off by default; ");
		});

		// Sweet berries and glow berries are left to vanilla, by hand or with a hoe.
		step(s, "tall/berries_left_to_vanilla", (world, player, bad) -> {
			// Sweet berry bushes at age 3, which is their top age.
			row(world, Blocks.GRASS_BLOCK, bush(3), 2, 1);
			// The stone holds the cave vine hanging below it at y=104.
			world.setBlock(new BlockPos(0, 105, 3), Blocks.STONE.defaultBlockState(),
					Block.UPDATE_CLIENTS);
			world.setBlock(new BlockPos(0, 104, 3),
					Blocks.CAVE_VINES.defaultBlockState().setValue(
							net.minecraft.world.level.block.CaveVines.BERRIES, true),
					Block.UPDATE_CLIENTS);

			for (var held : new net.minecraft.world.item.ItemStack[] {
					net.minecraft.world.item.ItemStack.EMPTY,
					new net.minecraft.world.item.ItemStack(Items.NETHERITE_HOE)}) {
				hold(player, held);
				// Only the hook runs here, not vanilla's use code, so a PASS leaves the bushes at
				// age 3 and the vine still bearing berries.
				for (BlockPos at : new BlockPos[] {new BlockPos(0, 101, 2), new BlockPos(0, 104, 3)}) {
					var r = click(world, player, at);
					if (r != net.minecraft.world.InteractionResult.PASS)
						bad.append(held.isEmpty() ? "hand " : "hoe ").append(at.toShortString())
								.append(' ').append(r).append(" (vanilla picks it); ");
				}
			}

			for (int x = -3; x <= 3; x++)
				expect(world, bad, new BlockPos(x, 101, 2), bush(3));
			if (!world.getBlockState(new BlockPos(0, 104, 3)).getValue(
					net.minecraft.world.level.block.CaveVines.BERRIES))
				bad.append("glow berries picked; ");
		});

		// A click on wheat replants the wheat and also cuts the sugar cane beside it.
		step(s, "tall/mixed_field", (world, player, bad) -> {
			for (int x = -3; x <= -1; x++) world.setBlock(new BlockPos(x, 101, 2),
					Scenarios.ripeWheat(), Block.UPDATE_CLIENTS);
			for (int x = 1; x <= 2; x++) {
				world.setBlock(new BlockPos(x, 100, 2), Blocks.SAND.defaultBlockState(),
						Block.UPDATE_CLIENTS);
				for (int h = 1; h <= 3; h++) world.setBlock(new BlockPos(x, 100 + h, 2),
						Blocks.SUGAR_CANE.defaultBlockState(), Block.UPDATE_CLIENTS);
				world.setBlock(new BlockPos(x, 100, 3), Blocks.WATER.defaultBlockState(),
						Block.UPDATE_CLIENTS);
			}
			hold(player, new ItemStack(Items.NETHERITE_HOE));
			// The click is on the wheat at x=-1, not on the cane.
			click(world, player, new BlockPos(-1, 101, 2));

			// Each wheat block must be replanted at age 0.
			for (int x = -3; x <= -1; x++)
				expect(world, bad, new BlockPos(x, 101, 2),
						Blocks.WHEAT.defaultBlockState().setValue(
								net.minecraft.world.level.block.CropBlock.AGE, 0));
			for (int x = 1; x <= 2; x++) column(world, bad, x, 2, Blocks.SUGAR_CANE, 1, 3);
		});

		// Leaves the switches and platform as they were for whatever runs next.
		s.server(srv -> { defaults();
			Scenarios.platform(srv.overworld()); }).waitTicks(5);
	}

	/** Puts the tall plant switches back to their shipped values. */
	private static void defaults() {
		var c = Config.get();
		// A fresh Config carries the shipped values; only the three tall-plant fields are copied,
		// so other settings keep their current values.
		var d = new Config();
		c.sugarCane = d.sugarCane;
		c.cactus = d.cactus;
		c.bamboo = d.bamboo;
	}

	private static void step(Script s, String name, Case run) {
		s.server(srv -> {
			var world = srv.overworld();
			var player = Scenarios.player(srv);
			// Turning all three on gives each case the same starting flags, whatever an earlier
			// case switched off.
			Config.get().sugarCane = Config.get().cactus = Config.get().bamboo = true;
			Scenarios.platform(world);
			player.setGameMode(GameType.SURVIVAL);
			Scenarios.clean(world);
			Scenarios.stand(player);
			player.getInventory().clearContent();
			// Clears y=101 over x -10..10, z 1..13 so plants from the previous case don't stand in
			// this one's way.
			for (int x = -10; x <= 10; x++) for (int z = 1; z <= 13; z++)
				world.setBlock(new BlockPos(x, 101, z),
						Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);

			var bad = new StringBuilder();
			run.run(world, player, bad);
			// An empty builder maps to null, which the check treats as a pass.
			FAIL[0] = bad.isEmpty() ? null : bad.toString();
		}).waitTicks(8);
		// Returns the saved failure text, or null on a pass, and clears the slot for the next
		// step.
		s.check(name, mc -> {
			var f = FAIL[0];
			FAIL[0] = null;
			return f;
		});
	}

	private static BlockState bush(int age) {
		return Blocks.SWEET_BERRY_BUSH.defaultBlockState()
				.setValue(net.minecraft.world.level.block.SweetBerryBushBlock.AGE, age);
	}

	/**
	 * Builds seven columns at x -3..3: soil at y=100 and the plant from y=101 up to 100 + height.
	 */
	private static void row(ServerLevel world, net.minecraft.world.level.block.Block soil,
			BlockState plant, int z, int height) {
		for (int x = -3; x <= 3; x++) {
			world.setBlock(new BlockPos(x, 100, z), soil.defaultBlockState(), Block.UPDATE_CLIENTS);
			for (int h = 1; h <= height; h++) world.setBlock(new BlockPos(x, 100 + h, z),
					plant, Block.UPDATE_CLIENTS);
		}
	}

	private static void hold(ServerPlayer player, ItemStack tool) {
		player.setItemInHand(InteractionHand.MAIN_HAND, tool);
		// Resets the player's sweep cooldown through Sweeps before the next click.
		Sweeps.clearCooldown(player);
	}

	/**
	 * Calls the hook directly in place of a real block use, then runs Sweeps.finishAll so the case
	 * can check blocks and items straight afterwards; returns the hook's result.
	 */
	private static net.minecraft.world.InteractionResult click(
			ServerLevel world, ServerPlayer player, BlockPos at) {
		var r = Hook.decide(player, world, at);
		Sweeps.finishAll(world);
		return r;
	}

	/**
	 * Heights 1..left must still be the plant and heights left+1..was must be air; for left 1, was
	 * 3, h=1 must be plant and h=2 and h=3 air.
	 */
	private static void column(ServerLevel world, StringBuilder bad, int x, int z,
			net.minecraft.world.level.block.Block plant, int left, int was) {
		for (int h = 1; h <= was; h++) {
			var at = world.getBlockState(new BlockPos(x, 100 + h, z));
			if (h <= left ? !at.is(plant) : !at.isAir())
				bad.append(x).append(',').append(h).append(" is ")
						.append(at.getBlock()).append("; ");
		}
	}

	private static void expect(ServerLevel world, StringBuilder bad, BlockPos at, BlockState want) {
		// Compares by identity, which works because a block state with given property values is
		// one shared instance.
		if (world.getBlockState(at) != want)
			bad.append(at.toShortString()).append(" is ").append(world.getBlockState(at)).append("; ");
	}

	private static void have(ServerLevel world, ServerPlayer player, StringBuilder bad,
			net.minecraft.world.item.Item item, int min, int max) {
		int got = Scenarios.count(player, item);
		// Drops left lying on the ground count as a failure too.
		int ground = world.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, ALL,
				e -> e.getItem().is(item)).stream().mapToInt(e -> e.getItem().getCount()).sum();
		// Passes only when the inventory count lies in min..max and no matching drop lies in ALL;
		// 14 in inventory with 2 on the ground fails even when 14 is wanted.
		if (got < min || got > max || ground != 0)
			bad.append(item).append(": ").append(got).append(" in inventory, ")
					.append(ground).append(" on the ground, want ")
					.append(min).append('-').append(max).append("; ");
	}
}
