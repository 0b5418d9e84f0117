// Stand-in for the host game: farmland, the soil of crops.
package net.minecraft.world.level.block;

public class FarmBlock extends Block {
    public FarmBlock(Properties properties) { super(properties); }
}
