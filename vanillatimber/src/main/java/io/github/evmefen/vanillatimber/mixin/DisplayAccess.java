/*
 * Exposes non-public setters and the static transformation factory of vanilla Display entities
 * through Mixin invokers. Callers cast a Display to this interface and call the timber$-prefixed
 * methods.
 */
package io.github.evmefen.vanillatimber.mixin;

import com.mojang.math.Transformation;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Brightness;
import net.minecraft.world.entity.Display;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Invokers for non-public setters on {@link Display} and its transformation
 * factory.
 */
@Mixin(Display.class)
public interface DisplayAccess {
    @Invoker("setTransformation") void timber$setTransformation(Transformation transformation);
    @Invoker("setInterpolationDuration") void timber$setInterpolationDuration(int duration);
    @Invoker("setInterpolationDelay") void timber$setInterpolationDelay(int delay);
    /**
     * The name differs from the target: this sets the position and rotation interpolation
     * duration, called teleport duration here.
     */
    @Invoker("setPosRotInterpolationDuration") void timber$setTeleportDuration(int duration);
    /**
     * Mixin replaces this body with a call to the static target, so the AssertionError runs only
     * if the mixin was not applied.
     */
    @Invoker("createTransformation") static Transformation timber$createTransformation(SynchedEntityData data) { throw new AssertionError(); }
    @Invoker("setViewRange") void timber$setViewRange(float viewRange);
    @Invoker("setBrightnessOverride") void timber$setBrightnessOverride(Brightness brightness);
}
