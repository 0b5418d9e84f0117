// Stand-in for the host game: a block that lies along an axis, such as a log.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.FluidState;

/**
 * Placed here it keeps the default Y axis, unlike the game, which takes the axis from the clicked
 * face.
 */
public class RotatedPillarBlock extends Block {
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.AXIS;

    public RotatedPillarBlock(String name) {
        super(name, RenderShape.MODEL, true, 0, FluidState.EMPTY, AXIS);
        registerDefaultState(defaultBlockState().setValue(AXIS, Direction.Axis.Y));
        properties.strength(2f).sound(SoundType.WOOD);
    }

    /** A mod's pillar, made from its properties. */
    public RotatedPillarBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(AXIS, Direction.Axis.Y));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(AXIS); }
}
