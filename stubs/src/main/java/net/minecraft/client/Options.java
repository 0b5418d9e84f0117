// Stand-in for the host game: the player's options; only the key bindings the mods show.
package net.minecraft.client;

public class Options {
    public final KeyMapping keyAttack = new KeyMapping("key.attack", "key.mouse.left");
    public final KeyMapping keyUse = new KeyMapping("key.use", "key.mouse.right");
    public final KeyMapping keyShift = new KeyMapping("key.sneak", "key.keyboard.left.shift");
}
