package io.github.evmefen.vanillatimber.mixin;

import net.minecraft.class_2680;
import net.minecraft.class_8113;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Lets this mod call setBlockState and getBlockState on class_8113.class_8115.
 */
@Mixin(class_8113.class_8115.class)
public interface BlockDisplayAccess {

    @Invoker("setBlockState")
    void timber$setBlockState(class_2680 state);

    @Invoker("getBlockState")
    class_2680 timber$getBlockState();
}
