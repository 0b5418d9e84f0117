// Stand-in for the host game: the player's options: the key bindings the mods show, the GUI scale, the particles
// shown and whether the GUI is hidden.
package net.minecraft.client;

import java.util.List;

import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public class Options {
    /**
     * The game's GUI scale starts at 0 (Auto) and its upper bound follows the window; this stub
     * starts at 2 and stops at 4.
     */
    private final OptionInstance<Integer> guiScale = new OptionInstance<>("options.guiScale", v -> null,
            (c, v) -> CommonComponents.optionNameValue(c, Component.literal(v == 0 ? "Auto" : String.valueOf(v))),
            new OptionInstance.IntRange(0, 4), 2, v -> {});
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>("options.particles", v -> null,
            (c, v) -> CommonComponents.optionNameValue(c, Component.literal(v.name())),
            new OptionInstance.Enum<>(List.of(ParticleStatus.values()), null), ParticleStatus.ALL, v -> {});
    public boolean f_92062_;
    public final KeyMapping keyAttack = new KeyMapping("key.mouse.left");
    public final KeyMapping keyUse = new KeyMapping("key.mouse.right");
    public final KeyMapping keyShift = new KeyMapping("key.keyboard.left.shift");

    public OptionInstance<Integer> guiScale() { return guiScale; }
    public OptionInstance<Integer> m_231928_() { return guiScale(); }

    public OptionInstance<ParticleStatus> particles() { return particles; }
    public OptionInstance<ParticleStatus> m_231929_() { return particles(); }
}
