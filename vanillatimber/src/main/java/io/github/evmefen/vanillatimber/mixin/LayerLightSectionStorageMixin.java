package io.github.evmefen.vanillatimber.mixin;

import com.llamalad7.mixinextras.sugar.Local;

import io.github.evmefen.vanillatimber.client.LightHold;

import net.minecraft.client.multiplayer.ClientChunkCache;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.chunk.LightChunkGetter;
import net.minecraft.world.level.lighting.DataLayerStorageMap;
import net.minecraft.world.level.lighting.LayerLightSectionStorage;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Drives {@link LightHold} from the client light storage's section-map swap:
 * held layers are applied to every published copy, and the storage can be
 * asked to republish or to expose its live layers.
 */
@Mixin(LayerLightSectionStorage.class)
abstract class LayerLightSectionStorageMixin<M extends DataLayerStorageMap<M>> implements LightHold.Storage {
    @Shadow @Final private LightLayer layer;
    @Shadow @Final protected LightChunkGetter chunkSource;
    @Shadow protected volatile M visibleSectionData;
    @Shadow @Final protected M updatingSectionData;

    @Inject(method = "swapSectionMap",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/level/lighting/DataLayerStorageMap;disableCache()V",
                    shift = At.Shift.AFTER))
    private void vanilla_timber$hold(CallbackInfo ci, @Local DataLayerStorageMap<?> copy) {
        if (((Object) chunkSource) instanceof ClientChunkCache) {
            LightHold.apply(layer, copy, false);
        }
    }

    // Client storages register themselves on each swap.
    @Inject(method = "swapSectionMap", at = @At("HEAD"))
    private void vanilla_timber$register(CallbackInfo ci) {
        if (((Object) chunkSource) instanceof ClientChunkCache) {
            LightHold.register(layer, this);
        }
    }

    /** {@link LightHold.Storage}: publish a fresh copy of the data map with the held layers applied. */
    @Override
    public void vanilla_timber$republish() {
        M copy = visibleSectionData.m_5972_();
        copy.m_75534_();
        LightHold.apply(layer, copy, true);
        visibleSectionData = copy;
    }

    /** {@link LightHold.Storage}: the live, mutable layer of a section. */
    @Override
    public DataLayer vanilla_timber$live(long node) {
        return updatingSectionData.m_75532_(node);
    }
}
