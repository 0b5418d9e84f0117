package io.github.evmefen.harvestsweep.harvest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * What the sweep harvests and how: crops and bushes that grow through an age are cut when grown and
 * replanted; tall plants (sugar cane, cactus, bamboo) are cut down to their bottom block. Berries are
 * left to the game's own picking.
 */
public final class CropKind {
    private CropKind() {}

    public static boolean isTall(BlockState s) {
        return s.is(Blocks.SUGAR_CANE) || s.is(Blocks.CACTUS) || s.is(Blocks.BAMBOO);
    }

    public static boolean supported(BlockState s) {
        return isTall(s) || s.getBlock() instanceof CropBlock
                || s.getBlock() instanceof BushBlock && !(s.getBlock() instanceof SweetBerryBushBlock) && age(s) != null;
    }

    /** The tall plants' switches; every other kind is always on. */
    public static boolean enabled(BlockState s, boolean sugarCane, boolean cactus, boolean bamboo) {
        return s.is(Blocks.SUGAR_CANE) ? sugarCane : s.is(Blocks.CACTUS) ? cactus : !s.is(Blocks.BAMBOO) || bamboo;
    }

    /** Where a click is judged: a tall plant at its bottom block, anything else where it was clicked. */
    public static BlockPos anchor(Level level, BlockPos clicked) {
        BlockState s = level.getBlockState(clicked);
        if (!isTall(s)) return clicked;
        while (level.getBlockState(clicked.below()).is(s.getBlock())) clicked = clicked.below();
        return clicked;
    }

    /** A crop or bush at its top age; a tall plant at its bottom block with more of it above. */
    public static boolean ripe(Level level, BlockPos pos, BlockState s) {
        if (isTall(s))
            return !level.getBlockState(pos.below()).is(s.getBlock()) && level.getBlockState(pos.above()).is(s.getBlock());
        if (s.getBlock() instanceof CropBlock crop) return crop.isMaxAge(s);
        IntegerProperty age = age(s);
        return age != null && s.getValue(age).equals(age.getPossibleValues().get(age.getPossibleValues().size() - 1));
    }

    /** Whether the main hand leaves the off hand's hoe free to sweep: empty, or, with farmItems, holding what
     *  plants this crop. */
    public static boolean handFree(ItemStack mainHand, BlockState s, boolean farmItems) {
        return mainHand.isEmpty() || farmItems && mainHand.is(s.getBlock().asItem());
    }

    /** Whether the harvest takes blocks away from the cell (every kind here does). */
    public static boolean cutByHarvest(BlockState s) {
        return supported(s);
    }

    /** The blocks the harvest of a cell cuts, from the bottom up: a tall plant's blocks above the bottom one,
     *  or the crop itself. */
    public static List<BlockPos> column(Level level, BlockPos cell) {
        BlockState s = level.getBlockState(cell);
        if (!isTall(s)) return List.of(cell);
        List<BlockPos> out = new ArrayList<>();
        for (BlockPos p = anchor(level, cell).above(); level.getBlockState(p).is(s.getBlock()); p = p.above()) out.add(p);
        return out;
    }

    /** What stays after the cut: the crop or bush at its first age, air where a tall plant was cut. */
    public static BlockState replant(BlockState old) {
        if (old.getBlock() instanceof CropBlock crop) return crop.getStateForAge(0);
        IntegerProperty age = isTall(old) ? null : age(old);
        return age == null ? Blocks.AIR.defaultBlockState() : old.setValue(age, age.getPossibleValues().get(0));
    }

    /** The state's growth property: the integer property named "age", or null. */
    private static IntegerProperty age(BlockState s) {
        for (Property<?> p : s.getProperties())
            if (p instanceof IntegerProperty ip && p.getName().equals("age")) return ip;
        return null;
    }
}
