package io.github.evmefen.vanillatimber.server;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.GrowingPlantBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.ScaffoldingBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * One kind of tree as data: which logs form it, which leaves it owns, and which decoration rides
 * on it.
 */
public record TreeType(
    TagKey<Block> trunk,
    Optional<TagKey<Block>> crown,
    TreeType.Rule rule,
    Optional<TagKey<Block>> decor,
    int maxCrownGap) {

    /**
     * The json names are "distance" and "connected".
     */
    public enum Rule implements StringRepresentable {
        /** Natural leaves count, limited to the crown tag when one is given. */
        DISTANCE("distance"),
        /** Only blocks in the crown tag count. */
        CONNECTED("connected");

        static final Codec<Rule> CODEC = StringRepresentable.m_216439_(Rule::values);
        private final String name;

        Rule(String name) {
            this.name = name;
        }

        @Override
        public String m_7912_() {
            return name;
        }
    }

    /**
     * trunk is required and rule defaults to distance. max_crown_gap defaults to 0 and must lie in
     * 0 to 4; a value outside that range makes the file fail to parse.
     */
    public static final Codec<TreeType> CODEC = RecordCodecBuilder.create(i -> i.group(
        TagKey.m_203886_(Registries.f_256747_).fieldOf("trunk").forGetter(TreeType::trunk),
        TagKey.m_203886_(Registries.f_256747_).optionalFieldOf("crown").forGetter(TreeType::crown),
        Rule.CODEC.optionalFieldOf("rule", Rule.DISTANCE).forGetter(TreeType::rule),
        TagKey.m_203886_(Registries.f_256747_).optionalFieldOf("decor").forGetter(TreeType::decor),
        Codec.intRange(0, 4).optionalFieldOf("max_crown_gap", 0).forGetter(TreeType::maxCrownGap)
    ).apply(i, TreeType::new));

    /**
     * The fallback type for the vanilla logs: distance rule, no crown or decoration tag of its own.
     */
    public static final TreeType OVERWORLD = new TreeType(BlockTags.f_13106_,
        Optional.empty(), Rule.DISTANCE, Optional.empty(), 0);

    /** A leaf that was not placed by a player: a leaf block whose persistent flag is off. */
    public static boolean naturalLeaf(BlockState s) {
        // Both the leaves tag and the LeavesBlock class are accepted. The persistent flag is read
        // only after checking that the state has it, so a tagged block without the flag gives
        // false.
        return (s.m_204336_(BlockTags.f_13035_) || s.m_60734_() instanceof LeavesBlock)
            && s.m_61138_(LeavesBlock.f_54419_) && !s.m_61143_(LeavesBlock.f_54419_);
    }

    public boolean isCrown(BlockState s) {
        if (rule == Rule.DISTANCE) {
            return naturalLeaf(s) && (crown.isEmpty() || s.m_204336_(crown.get()));
        }
        // Under CONNECTED, a type with no crown tag has no crown blocks at all.
        return crown.isPresent() && s.m_204336_(crown.get());
    }

    /** Decoration that must be collected too. */
    public boolean isDecor(BlockState s) {
        // && binds tighter than ||, so the type's own decor tag is tested only when one is
        // present.
        return s.m_204336_(TreeScan.DECOR)
            || vineLike(s) || decor.isPresent() && s.m_204336_(decor.get());
    }

    /** Vine shapes the collection rule always takes along; ladders and scaffolding never count. */
    public static boolean vineLike(BlockState s) {
        Block b = s.m_60734_();
        // Ladders and scaffolding are excluded before any vine test, whatever tags they carry.
        if (b instanceof LadderBlock || b instanceof ScaffoldingBlock) return false;
        // A GrowingPlantBlock counts only when its fluid state passes m_76178_.
        return b instanceof VineBlock
            || b instanceof GrowingPlantBlock && s.m_60819_().m_76178_()
            || s.m_204336_(BlockTags.f_13082_);
    }

    /** Hanging decoration: the hanging tag or anything vine-like. */
    public static boolean hanging(BlockState s) {
        return s.m_204336_(TreeScan.HANGING) || vineLike(s);
    }
}
