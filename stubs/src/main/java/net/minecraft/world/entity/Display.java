// Stand-in for the host game: an entity that shows something (here a block) with a transformation, its
// interpolation, view range and light; a client draws it, the stand-in keeps what it was given.
package net.minecraft.world.entity;

import com.mojang.math.Transformation;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Brightness;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public abstract class Display extends Entity {
    protected final SynchedEntityData entityData = new SynchedEntityData();
    private int interpolationDuration, interpolationDelay, posRotInterpolationDuration;
    private float viewRange = 1f;
    private Brightness brightnessOverride;

    protected Display(Level level) {
        super(level);
        setTransformation(new Transformation(new Vector3f(), new Quaternionf(), new Vector3f(1, 1, 1), new Quaternionf()));
    }

    /** The transformation its data holds. */
    private static Transformation createTransformation(SynchedEntityData data) { return (Transformation) data.get("transformation"); }

    private void setTransformation(Transformation transformation) { entityData.set("transformation", transformation); }
    private void setInterpolationDuration(int ticks) { interpolationDuration = ticks; }
    private void setInterpolationDelay(int ticks) { interpolationDelay = ticks; }
    private void setPosRotInterpolationDuration(int ticks) { posRotInterpolationDuration = ticks; }
    private void setViewRange(float range) { viewRange = range; }
    private void setBrightnessOverride(Brightness brightness) { brightnessOverride = brightness; }

    public static class BlockDisplay extends Display {
        private BlockState blockState = Blocks.AIR.defaultBlockState();

        public BlockDisplay(EntityType<?> type, Level level) { super(level); }

        private void setBlockState(BlockState state) { blockState = state; }

        public BlockState getBlockState() { return blockState; }

        @Override public String toString() { return "block display of " + blockState + " at " + position(); }
    }
}
