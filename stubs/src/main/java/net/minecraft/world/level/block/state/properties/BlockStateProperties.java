// Stand-in for the host game: the block state properties the blocks share.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

/**
 * Only four shared properties here, unlike the game's class, which holds dozens.
 */
public final class BlockStateProperties {
    public static final EnumProperty<Direction.Axis> AXIS = EnumProperty.create("axis", Direction.Axis.class);
    public static final BooleanProperty WATERLOGGED = BooleanProperty.create("waterlogged");
    public static final IntegerProperty DISTANCE = IntegerProperty.create("distance", 1, 7);
    public static final BooleanProperty PERSISTENT = BooleanProperty.create("persistent");
    public static final EnumProperty<Direction.Axis> f_61365_ = AXIS;
    public static final BooleanProperty f_61362_ = WATERLOGGED;

    private BlockStateProperties() {}
}
