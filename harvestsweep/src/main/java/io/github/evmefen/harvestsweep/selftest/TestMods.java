package io.github.evmefen.harvestsweep.selftest;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Small test blocks and items in the {@code hsmod} namespace, registered only
 * when {@link #wanted()} says so.
 *
 *   - {@code hsmod:flax} - a crop with its own "growth" property and seeds
 *   - {@code hsmod:herb} - a bush with an age of 0-4 on farmland or dirt
 *   - {@code hsmod:vine} - a crop that gives an apple when used fully grown
 *   - {@code hsmod:gourd}, {@code hsmod:gourd_stem}, {@code hsmod:attached_gourd_stem} - a fruit, its
 *     stem and the stem attached to it
 *   - {@code hsmod:bronze_hoe} - a hoe using iron's incorrect-blocks tag
 *   - {@code hsmod:mythic_hoe} - a hoe with its own incorrect-blocks tag
 *   - {@code hsmod:plain_stick} - a plain item
 */
public final class TestMods {
	private static final String NS = "hsmod";

	private static <T> ResourceKey<T> key(ResourceKey<? extends net.minecraft.core.Registry<T>> registry, String name) {
		return ResourceKey.create(registry, ResourceLocation.fromNamespaceAndPath(NS, name));
	}

	// -- blocks ---------------------------------------------------------------

	static Block flax, herb, vine, gourd, attachedGourdStem;

	/** Registers the test blocks through {@code to}. */
	public static void registerBlocks(java.util.function.BiConsumer<ResourceKey<Block>, Block> to) {
		// block() registers through the callback at once and returns the block for the static
		// fields.
		flax = block(to, "flax", Flax::new, Blocks.WHEAT);
		herb = block(to, "herb", Herb::new, Blocks.WHEAT);
		vine = block(to, "vine", Vine::new, Blocks.WHEAT);
		gourd = block(to, "gourd", Block::new, Blocks.MELON);
		// The stems are given keys, not blocks, so flax_seeds can be named before registerItems
		// creates it. The attached stem turns back into gourd_stem once its gourd is gone.
		block(to, "gourd_stem", p -> new net.minecraft.world.level.block.StemBlock(key(Registries.BLOCK, "gourd"),
				key(Registries.BLOCK, "attached_gourd_stem"), key(Registries.ITEM, "flax_seeds"), p), Blocks.WHEAT);
		attachedGourdStem = block(to, "attached_gourd_stem",
				p -> new Stem(key(Registries.BLOCK, "gourd_stem"), key(Registries.BLOCK, "gourd"),
						key(Registries.ITEM, "flax_seeds"), p), Blocks.ATTACHED_MELON_STEM);
	}

	/** Registers the test items through {@code to}; the blocks must be registered first. */
	public static void registerItems(java.util.function.BiConsumer<ResourceKey<Item>, Item> to) {
		// The items need flax and herb to be set, so registerBlocks must run first or these wrap
		// null.
		flaxSeeds = item(to, "flax_seeds", p -> new net.minecraft.world.item.BlockItem(flax, p));
		herbItem = item(to, "herb", p -> new net.minecraft.world.item.BlockItem(herb, p));
		bronzeHoe = item(to, "bronze_hoe", TestMods::bronze);
		mythicHoe = item(to, "mythic_hoe", TestMods::mythic);
		// plain_stick is a plain Item with no tool behaviour.
		plainStick = item(to, "plain_stick", Item::new);
	}

	/** Registers the blocks, then the items, in the built-in registries. */
	public static void register() {
		// Blocks before items, as the item factories read the block fields.
		registerBlocks((k, v) -> Registry.register(BuiltInRegistries.BLOCK, k, v));
		registerItems((k, v) -> Registry.register(BuiltInRegistries.ITEM, k, v));
	}

	private static Block block(java.util.function.BiConsumer<ResourceKey<Block>, Block> to, String name,
			java.util.function.Function<BlockBehaviour.Properties, Block> make, Block like) {
		ResourceKey<Block> k = key(Registries.BLOCK, name);
		// Wheat-like blocks get plain crop properties that tick randomly;
		// the rest copy the block they are modelled on.
		BlockBehaviour.Properties p = like == Blocks.WHEAT
				? BlockBehaviour.Properties.of().noCollission().instabreak().randomTicks()
				: BlockBehaviour.Properties.ofFullCopy(like);
		Block b = make.apply(p);
		to.accept(k, b);
		return b;
	}

	// -- items ----------------------------------------------------------------

	static Item flaxSeeds, herbItem, bronzeHoe, mythicHoe, plainStick;

	private static Item item(java.util.function.BiConsumer<ResourceKey<Item>, Item> to, String name,
			java.util.function.Function<Item.Properties, Item> make) {
		ResourceKey<Item> k = key(Registries.ITEM, name);
		Item i = make.apply(new Item.Properties());
		to.accept(k, i);
		return i;
	}

	/** A hoe using iron's incorrect-blocks tag. */
	private static Item bronze(Item.Properties p) {
		// 400 uses and speed 6, with iron's incorrect-blocks tag.
		return hoe(net.minecraft.world.item.Tiers.IRON.getIncorrectBlocksForDrops(), 400, 6.0F, p);
	}

	/** A hoe with its own incorrect-blocks tag in the test namespace. */
	private static Item mythic(Item.Properties p) {
		// 4000 uses and speed 12. Its tag lives in the test namespace.
		return hoe(TagKey.create(Registries.BLOCK,
				ResourceLocation.fromNamespaceAndPath(NS, "incorrect_for_mythic_tool")), 4000, 12.0F, p);
	}

	private static Item hoe(TagKey<Block> incorrect, int uses, float speed, Item.Properties p) {
		// Attack bonus 1 and enchantment value 10. Repairs with iron's ingredient.
		Tier tier = new Tier() {
			@Override public int getUses() { return uses; }
			@Override public float getSpeed() { return speed; }
			@Override public float getAttackDamageBonus() { return 1.0F; }
			@Override public TagKey<Block> getIncorrectBlocksForDrops() { return incorrect; }
			@Override public int getEnchantmentValue() { return 10; }
			@Override public Ingredient getRepairIngredient() {
				return net.minecraft.world.item.Tiers.IRON.getRepairIngredient();
			}
		};
		return new net.minecraft.world.item.HoeItem(tier, p);
	}

	/**
	 * Whether to register any of the above, set by the
	 * {@code harvestsweep.testmods} system property.
	 */
	public static boolean wanted() {
		// Boolean.getBoolean is true only when the property equals "true", ignoring case. When the
		// property is unset, nothing is registered.
		return Boolean.getBoolean("harvestsweep.testmods");
	}

	private TestMods() {}

	// -- the test blocks --------------------------------------------------------

	/** A crop with its own growth property and seed item. */
	static final class Flax extends CropBlock {
		/**
		 * Replaces the crop's age property. Only GROWTH is added to the states, and getMaxAge
		 * returns 3 to match its top value.
		 */
		static final IntegerProperty GROWTH = IntegerProperty.create("growth", 0, 3);
		Flax(BlockBehaviour.Properties p) { super(p); }

		@Override protected IntegerProperty getAgeProperty() { return GROWTH; }
		@Override public int getMaxAge() { return 3; }
		@Override protected net.minecraft.world.level.ItemLike getBaseSeedId() { return flaxSeeds; }
		@Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
			b.add(GROWTH);
		}
		@Override protected java.util.List<ItemStack> getDrops(BlockState s, net.minecraft.world.level.storage.loot.LootParams.Builder params) {
			// At growth 3 it drops string and one seed; below that only one seed.
			return getAge(s) >= 3
					? java.util.List.of(new ItemStack(Items.STRING), new ItemStack(flaxSeeds))
					: java.util.List.of(new ItemStack(flaxSeeds));
		}
	}

	/** A bush with its own age property that grows on farmland or dirt. */
	static final class Herb extends net.minecraft.world.level.block.BushBlock {
		static final IntegerProperty AGE = IntegerProperty.create("age", 0, 4);
		/**
		 * Every herb starts at age 0.
		 */
		Herb(BlockBehaviour.Properties p) { super(p); registerDefaultState(stateDefinition.any().setValue(AGE, 0)); }

		@Override protected MapCodec<Herb> codec() { return simpleCodec(Herb::new); }
		@Override protected boolean mayPlaceOn(BlockState s, net.minecraft.world.level.BlockGetter level, BlockPos pos) {
			// Accepts farmland or any block in the dirt tag.
			return s.getBlock() instanceof net.minecraft.world.level.block.FarmBlock || s.is(net.minecraft.tags.BlockTags.DIRT);
		}
		@Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) { b.add(AGE); }
		// Picking the block gives no item.
		@Override public ItemStack getCloneItemStack(net.minecraft.world.level.LevelReader level, BlockPos pos, BlockState state) {
			return ItemStack.EMPTY;
		}
		@Override protected java.util.List<ItemStack> getDrops(BlockState s, net.minecraft.world.level.storage.loot.LootParams.Builder params) {
			// Age 4 drops 3 herbs; any lower age drops 1.
			return java.util.List.of(new ItemStack(herbItem, s.getValue(AGE) >= 4 ? 3 : 1));
		}
	}

	/** A crop that, used when fully grown, pops an apple and goes back to age 1. */
	static final class Vine extends CropBlock {
		/**
		 * Uses the crop's own age property.
		 */
		Vine(BlockBehaviour.Properties p) { super(p); }

		@Override protected InteractionResult useWithoutItem(BlockState s, net.minecraft.world.level.Level level,
				BlockPos pos, Player player, BlockHitResult hit) {
			// Below full age the click passes.
			if (!isMaxAge(s)) return InteractionResult.PASS;
			// Only the server drops the apple and resets the age; the client still returns
			// SUCCESS.
			if (!level.isClientSide()) {
				popResource(level, pos, new ItemStack(Items.APPLE));
				// Flag 2 sends the change to clients without neighbour updates. The vine drops
				// back to age 1, not 0.
				level.setBlock(pos, getStateForAge(1), Block.UPDATE_CLIENTS);
			}
			return InteractionResult.SUCCESS;
		}
	}

	/** An attached stem whose fruit is the gourd. */
	static final class Stem extends net.minecraft.world.level.block.AttachedStemBlock {
		Stem(ResourceKey<Block> stem, ResourceKey<Block> fruit,
				ResourceKey<Item> seed, BlockBehaviour.Properties p) {
			super(stem, fruit, seed, p);
		}
	}
}
