// Stand-in for the host game: a kind of entity, with its id, size and how one is made.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    private static final Map<String, EntityType<?>> BY_ID = new HashMap<>();

    public static final EntityType<Display.BlockDisplay> BLOCK_DISPLAY = new EntityType<>("block_display", 0f, 0f, Display.BlockDisplay::new);
    /**
     * Only three kinds exist in this stub, and the zombie is a plain Monster, unlike the game's
     * own Zombie class.
     */
    public static final EntityType<Monster> ZOMBIE = new EntityType<>("zombie", 0.6f, 1.95f, Monster::new);
    public static final EntityType<Mob> PIG = new EntityType<>("pig", 0.9f, 0.9f, Mob::new);

    private final String id;
    private final float width, height;
    private final BiFunction<EntityType<T>, Level, T> factory;

    private EntityType(String id, float width, float height, BiFunction<EntityType<T>, Level, T> factory) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.factory = factory;
        BY_ID.put(id, this);
    }

    /** The kind with that id ("zombie"), or null. */
    public static EntityType<?> byString(String id) { return BY_ID.get(id.startsWith("minecraft:") ? id.substring(10) : id); }

    public T create(Level level) { return factory.apply(this, level); }

    public float getWidth() { return width; }
    public float getHeight() { return height; }

    @Override public String toString() { return "minecraft:" + id; }
}
