// Stand-in for the host game: an entity that shows something (here a block) with a transformation, its
// interpolation, view range and light. The server sends its data to the clients each tick it changes; a client's copy
// takes it on its next tick and moves there over the frames of that tick, the transformation over the interpolation's
// ticks.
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
    /** On a client: the data to take on the next tick, the ticks seen, and the transformation's way and its start. */
    private Data pending;
    private int clientTicks, interpolationStart;
    private Transformation from;
    private RenderState renderState;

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

    /** What the server sends of a display: where it is, its block, its transformation and how it moves there. */
    public record Data(double x, double y, double z, float yRot, float xRot, BlockState block, Transformation transformation,
                       int interpolationDuration, int interpolationDelay, Brightness brightness) {}

    /** Its data as the server has it now. */
    public Data data() {
        return new Data(getX(), getY(), getZ(), getYRot(), getXRot(), this instanceof BlockDisplay b ? b.getBlockState() : null,
                createTransformation(entityData), interpolationDuration, interpolationDelay, brightnessOverride);
    }

    /** On a client: the server's data, taken on the next tick. */
    public void receive(Data data) { pending = data; }

    /** On a client, each tick: where it was becomes where it moves from, then the data received is taken. */
    public void clientTick() {
        clientTicks++;
        xo = getX();
        yo = getY();
        zo = getZ();
        yRotO = f_19859_ = getYRot();
        xRotO = f_19860_ = getXRot();
        if (pending == null) return;
        Data d = pending;
        pending = null;
        moveTo(d.x(), d.y(), d.z(), d.yRot(), d.xRot());
        if (this instanceof BlockDisplay b) b.setBlockState(d.block());
        brightnessOverride = d.brightness();
        Transformation now = renderState == null ? d.transformation() : renderState.transformation().get(calculateInterpolationProgress(0f));
        if (renderState == null || d.transformation() != createTransformation(entityData)) {
            from = now;
            interpolationStart = clientTicks + d.interpolationDelay();
            interpolationDuration = d.interpolationDuration();
            setTransformation(d.transformation());
            Transformation start = from, end = d.transformation();
            renderState = new RenderState(t -> start.slerp(end, t));
        }
    }

    /** On a client: how far the transformation has gone to its latest value in a frame, 0 to 1. */
    public float calculateInterpolationProgress(float partialTick) {
        if (interpolationDuration <= 0) return 1f;
        return Math.max(0f, Math.min(1f, (clientTicks - interpolationStart + partialTick) / interpolationDuration));
    }
    public float m_272147_(float partialTick) { return calculateInterpolationProgress(partialTick); }

    /** On a client: what is drawn, once the server's data has come; null before. */
    public RenderState renderState() { return renderState; }
    public RenderState m_276844_() { return renderState(); }

    /** A value along its way at a progress from 0 to 1. */
    @FunctionalInterface
    public interface GenericInterpolator<T> {
        T get(float progress);
        default T m_269136_(float progress) { return get(progress); }
    }

    /** What a client draws of a display. */
    public record RenderState(GenericInterpolator<Transformation> transformation) {
        public GenericInterpolator<Transformation> f_276585_() { return transformation(); }
    }

    public static class BlockDisplay extends Display {
        private BlockState blockState = Blocks.AIR.defaultBlockState();

        public BlockDisplay(EntityType<?> type, Level level) { super(level); }

        private void setBlockState(BlockState state) { blockState = state; }

        public BlockState getBlockState() { return blockState; }

        @Override public String toString() { return "block display of " + blockState + " at " + position(); }
    }
}
