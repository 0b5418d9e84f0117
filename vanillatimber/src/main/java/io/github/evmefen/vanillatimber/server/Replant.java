package io.github.evmefen.vanillatimber.server;

import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

/**
 * Replants a felled tree. The sapling is chosen in priority order: the sapling most dropped in the
 * fall's loot; the leaf family ({@code _leaves} to {@code _sapling}, plus the azaleas); the log family
 * ({@code _log}/{@code _wood}/{@code _stem} to {@code _sapling}); then a few irregulars (mangrove
 * propagule, crimson/warped fungus, mushrooms). One sapling per root spot, waterlogged when planted
 * into a water source.
 */
final class Replant {

    /** The vanilla {@code minecraft:saplings} block tag. */
    private static final TagKey<Block> SAPLINGS =
            TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "saplings"));

    private Replant() {}

    /**
     * Plants the chosen sapling at each root spot of the felled tree that is air or a water source,
     * when {@link Config.Key#REPLANT} is on.
     */
    static void plant(Fall fall) {
        if (!Config.on(Config.Key.REPLANT) || fall.tree.roots().isEmpty()) return;
        Block sapling = choose(fall);
        if (sapling == null) return;
        ServerLevel level = fall.level;
        for (BlockPos pos : fall.tree.roots()) {
            // Roots in unloaded chunks are skipped, not deferred.
            if (!level.m_46749_(pos)) continue; // never load a chunk to plant in it
            BlockState now = level.m_8055_(pos);
            // The default state is taken fresh for each root, so waterlogging set for one spot
            // never carries to the next.
            BlockState state = sapling.m_49966_();
            // Only air or a water source qualifies. A sapling without a waterlogged property is
            // not planted in water.
            if (now.m_60795_()) {
                // Air: plant as is.
            } else if (now.m_60713_(Blocks.f_49990_)
                    && now.m_60819_().m_76170_()
                    && state.m_61138_(BlockStateProperties.f_61362_)) {
                state = state.m_61124_(BlockStateProperties.f_61362_, true);
            } else {
                continue; // occupied by something other than air or a water source
            }
            // A spot whose ground cannot hold the sapling is skipped without placing anything.
            if (!state.m_60710_(level, pos)) continue;
            // Flag 3 updates neighbours and sends the change to clients.
            level.m_7731_(pos, state, 3);
            SoundType type = state.m_60827_();
            Vec3 at = Vec3.m_82512_(pos);
            // Volume (v+1)/2 and pitch p*0.8; a volume of 1.0 stays 1.0 and a pitch of 1.0 becomes
            // 0.8.
            Fx.sound(level, at, type.m_56777_(),
                    (type.m_56773_() + 1.0F) / 2.0F, type.m_56774_() * 0.8F);
            level.m_46796_(1505, pos, 3); // bone meal "grew" particles
        }
    }

    /**
     * The sapling to plant for {@code fall}, or {@code null} when none is found.
     */
    static Block choose(Fall fall) {
        Tree tree = fall.tree;
        // The loot wins over the block names, so a tree that dropped another kind of sapling
        // replants that kind.
        Block block = fromLoot(fall); // the loot decides first
        if (block != null) return block;
        String leaf = id(tree.leaf());
        String log = id(tree.log());
        if (leaf != null) {
            block = named(leaf, "_leaves", "_sapling");
            if (block != null) return block;
            if (leaf.equals("minecraft:azalea_leaves")) {
                return valid(Blocks.f_152541_);
            }
            if (leaf.equals("minecraft:flowering_azalea_leaves")) {
                return valid(Blocks.f_152542_);
            }
        }
        if (log != null) {
            for (String suffix : new String[] {"_log", "_wood", "_stem"}) {
                block = named(log, suffix, "_sapling");
                if (block != null) return block;
            }
        }
        // The log is checked before the leaf, so a mangrove log decides even when the leaves
        // differ.
        for (String id : new String[] {log, leaf}) {
            if (id == null) continue;
            switch (id) {
                case "minecraft:mangrove_log", "minecraft:mangrove_wood", "minecraft:mangrove_leaves" -> {
                    return valid(Blocks.f_220831_);
                }
                case "minecraft:crimson_stem", "minecraft:crimson_hyphae" -> {
                    return valid(Blocks.f_50700_);
                }
                case "minecraft:warped_stem", "minecraft:warped_hyphae" -> {
                    return valid(Blocks.f_50691_);
                }
                case "minecraft:red_mushroom_block" -> {
                    return valid(Blocks.f_50073_);
                }
                case "minecraft:brown_mushroom_block" -> {
                    return valid(Blocks.f_50072_);
                }
            }
        }
        return null; // no sapling known, nothing is planted
    }

    /**
     * The sapling item dropped most often in the fall's loot, as a block, or {@code null} when the loot
     * holds no valid sapling.
     */
    private static Block fromLoot(Fall fall) {
        Block best = null;
        // most starts at 0, so entries with a zero or negative count never win.
        int most = 0;
        for (Map.Entry<String, Integer> entry : fall.loot.entrySet()) {
            // An unparseable id gives null and is skipped.
            ResourceLocation key = ResourceLocation.m_135820_(entry.getKey());
            Optional<Item> item = key == null ? Optional.empty() : BuiltInRegistries.f_257033_.m_6612_(key);
            // Strict > keeps the earlier entry on a tie, in the map's iteration order.
            if (item.isEmpty() || !item.get().m_7968_().m_204117_(ItemTags.f_13180_) || entry.getValue() <= most) {
                continue;
            }
            // An item with no block maps to air, which valid rejects.
            Block block = valid(Block.m_49814_(item.get()));
            if (block != null) {
                best = block;
                most = entry.getValue();
            }
        }
        return best;
    }

    private static String id(BlockState state) {
        return state == null ? null : BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).toString();
    }

    /**
     * {@code id} with the suffix {@code from} swapped to {@code to}, only when the derived block exists
     * and passes {@link #valid}.
     */
    private static Block named(String id, String from, String to) {
        // Only the matching suffix is swapped. "minecraft:oak_leaves" becomes
        // "minecraft:oak_sapling". A name whose derived id is not registered gives null.
        if (!id.endsWith(from)) return null;
        ResourceLocation key = ResourceLocation.m_135820_(id.substring(0, id.length() - from.length()) + to);
        return key == null
                ? null
                : BuiltInRegistries.f_256975_.m_6612_(key).map(Replant::valid).orElse(null);
    }

    /**
     * {@code block} if it is not null or air and is in the saplings tag or one of the fungus or
     * mushroom blocks, otherwise {@code null}.
     */
    private static Block valid(Block block) {
        // Air is rejected because a lookup that finds no block can return air rather than null.
        if (block == null || block == Blocks.f_50016_) return null;
        BlockState state = block.m_49966_();
        return (state.m_204336_(SAPLINGS)
                        || block == Blocks.f_50700_
                        || block == Blocks.f_50691_
                        || block == Blocks.f_50073_
                        || block == Blocks.f_50072_)
                ? block
                : null;
    }
}
