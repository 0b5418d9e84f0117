// Stand-in for the host game: the game's sounds the mods play.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Registers only the few game sounds the mods play, each as minecraft:<path> in the sound
 * registry, where the game's own class registers all of its sounds.
 */
public final class SoundEvents {
    public static final Holder.Reference<SoundEvent> UI_BUTTON_CLICK = register("ui.button.click");

    public static final SoundEvent WOOD_BREAK = sound("block.wood.break");
    public static final SoundEvent WOOD_FALL = sound("block.wood.fall");
    public static final SoundEvent WOOD_HIT = sound("block.wood.hit");
    public static final SoundEvent GENERIC_BIG_FALL = sound("entity.generic.big_fall");
    public static final SoundEvent AZALEA_LEAVES_BREAK = sound("block.azalea_leaves.break");
    public static final SoundEvent WOODEN_DOOR_OPEN = sound("block.wooden_door.open");
    public static final SoundEvent ZOMBIE_BREAK_WOODEN_DOOR = sound("entity.zombie.break_wooden_door");
    public static final SoundEvent ZOMBIE_ATTACK_WOODEN_DOOR = sound("entity.zombie.attack_wooden_door");
    public static final SoundEvent PLAYER_ATTACK_SWEEP = sound("entity.player.attack.sweep");
    public static final SoundEvent SLIME_SQUISH_SMALL = sound("entity.slime.squish_small");
    public static final SoundEvent BUBBLE_COLUMN_BUBBLE_POP = sound("block.bubble_column.bubble_pop");
    public static final SoundEvent PUFFER_FISH_BLOW_OUT = sound("entity.puffer_fish.blow_out");
    public static final SoundEvent WOOL_BREAK = sound("block.wool.break");
    public static final SoundEvent CHICKEN_EGG = sound("entity.chicken.egg");
    public static final SoundEvent STONE_PLACE = sound("block.stone.place");
    public static final SoundEvent GRASS_PLACE = sound("block.grass.place");
    public static final SoundEvent WOOD_PLACE = sound("block.wood.place");
    public static final SoundEvent f_12630_ = WOOD_BREAK;
    public static final SoundEvent f_12633_ = WOOD_FALL;
    public static final SoundEvent f_12634_ = WOOD_HIT;
    public static final SoundEvent f_11908_ = GENERIC_BIG_FALL;
    public static final SoundEvent f_144073_ = AZALEA_LEAVES_BREAK;
    public static final SoundEvent f_12627_ = WOODEN_DOOR_OPEN;
    public static final SoundEvent f_12601_ = ZOMBIE_BREAK_WOODEN_DOOR;
    public static final SoundEvent f_12599_ = ZOMBIE_ATTACK_WOODEN_DOOR;
    public static final SoundEvent f_12317_ = PLAYER_ATTACK_SWEEP;
    public static final SoundEvent f_12470_ = SLIME_SQUISH_SMALL;
    public static final SoundEvent f_11773_ = BUBBLE_COLUMN_BUBBLE_POP;
    public static final SoundEvent f_12290_ = PUFFER_FISH_BLOW_OUT;
    public static final SoundEvent f_12639_ = WOOL_BREAK;
    public static final SoundEvent f_11752_ = CHICKEN_EGG;

    private SoundEvents() {}

    private static SoundEvent sound(String path) { return register(path).value(); }

    private static Holder.Reference<SoundEvent> register(String path) {
        SoundEvent sound = new SoundEvent(ResourceLocation.fromNamespaceAndPath("minecraft", path));
        return (Holder.Reference<SoundEvent>) BuiltInRegistries.SOUND_EVENT.wrapAsHolder(BuiltInRegistries.SOUND_EVENT.register(path, sound));
    }
}
