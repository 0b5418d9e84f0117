// Stand-in for the host game: something in a level with an id, a position and a view direction.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static int nextId;
    private int id = ++nextId;
    private UUID uuid = UUID.randomUUID();
    private final Level level;
    private double x, y, z;
    private float xRot, yRot;
    private boolean removed, shiftKeyDown;
    private final Set<String> tags = new HashSet<>();
    private Vec3 deltaMovement = Vec3.ZERO;
    /** Where it was at the last tick, and its look then; a frame between ticks draws it between the two. */
    public double xo, yo, zo;
    public float yRotO, f_19859_, xRotO, f_19860_;

    protected Entity(Level level) { this.level = level; }

    public int getId() { return id; }
    /** The id the server gave it, on a client. */
    public void setId(int id) { this.id = id; }
    public int m_19879_() { return getId(); }
    public UUID getUUID() { return uuid; }
    public UUID m_20148_() { return getUUID(); }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public Level level() { return level; }
    public Level m_9236_() { return level(); }
    public double getX() { return x; }
    public double m_20185_() { return getX(); }
    public double getY() { return y; }
    public double m_20186_() { return getY(); }
    public double getZ() { return z; }
    public double m_20189_() { return getZ(); }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockZ() { return (int) Math.floor(z); }
    public Vec3 position() { return new Vec3(x, y, z); }
    public Vec3 m_20182_() { return position(); }
    /** Where it is drawn in a frame between ticks. */
    public Vec3 getPosition(float partialTick) { return new Vec3(xo + (x - xo) * partialTick, yo + (y - yo) * partialTick, zo + (z - zo) * partialTick); }
    public Vec3 m_20318_(float partialTick) { return getPosition(partialTick); }
    public Vec3 getEyePosition() { return new Vec3(x, y + getEyeHeight(), z); }
    public Vec3 m_146892_() { return getEyePosition(); }
    public float getXRot() { return xRot; }
    public float m_146909_() { return getXRot(); }
    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void m_146922_(float yRot) { setYRot(yRot); }
    public void setXRot(float xRot) { this.xRot = xRot; }
    public void m_146926_(float xRot) { setXRot(xRot); }
    /** The look in a frame between ticks; the stand-in keeps no earlier look, so the current one. */
    public float getViewXRot(float partialTick) { return xRot; }
    public float getViewYRot(float partialTick) { return yRot; }
    public float m_146908_() { return getYRot(); }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public boolean m_6144_() { return isShiftKeyDown(); }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }

    /** Width and height of its box (the stand-in's entities have one size each). */
    public float getBbWidth() { return 0f; }
    public float m_20205_() { return getBbWidth(); }
    public float getBbHeight() { return 0f; }
    public float m_20206_() { return getBbHeight(); }

    public boolean isAlive() { return !removed; }
    public boolean m_6084_() { return isAlive(); }
    public boolean isSpectator() { return false; }
    public boolean m_5833_() { return isSpectator(); }
    /** Riding another entity (nothing rides in the stand-in world). */
    public boolean isPassenger() { return false; }
    public boolean m_20159_() { return isPassenger(); }

    public Set<String> getTags() { return tags; }
    public boolean addTag(String tag) { return tags.add(tag); }
    public boolean removeTag(String tag) { return tags.remove(tag); }

    public String getScoreboardName() { return uuid.toString(); }
    public Component getName() { return Component.literal(getScoreboardName()); }
    public Component m_7755_() { return getName(); }
    public String m_6302_() { return getScoreboardName(); }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }

    public DamageSources damageSources() { return new DamageSources(); }

    /** Its position, motion and tags, as it is saved. */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        ListTag pos = new ListTag();
        for (double d : new double[] {x, y, z}) pos.add(new NumericTag((byte) 6, d));
        tag.put("Pos", pos);
        ListTag tagList = new ListTag();
        for (String t : tags) tagList.add(new StringTag(t));
        tag.put("Tags", tagList);
        return tag;
    }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

    /** Height of the eyes above the feet. */
    public float getEyeHeight() { return 0f; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Puts the entity at a place, facing yRot (0 = south, 90 = west) and pitched down by xRot. */
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }
    public void m_7678_(double x, double y, double z, float yRot, float xRot) { moveTo(x, y, z, yRot, xRot); }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }
    public double m_20275_(double x, double y, double z) { return distanceToSqr(x, y, z); }

    public void discard() { removed = true; }
    public void m_146870_() { discard(); }
    public boolean isRemoved() { return removed; }
    public boolean m_213877_() { return isRemoved(); }
}
