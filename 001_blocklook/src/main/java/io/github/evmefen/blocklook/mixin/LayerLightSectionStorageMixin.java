package io.github.evmefen.blocklook.mixin;

import com.llamalad7.mixinextras.sugar.Local;

import io.github.evmefen.blocklook.LightHold;

import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.class_1944;
import net.minecraft.class_2804;
import net.minecraft.class_2823;
import net.minecraft.class_3556;
import net.minecraft.class_3560;
import net.minecraft.class_631;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Client-side only: the hooks act when the chunk source is the client's.
@Mixin(class_3560.class)
public abstract class LayerLightSectionStorageMixin<M extends class_3556<M>> implements LightHold.Storage {
    @Shadow @Final private class_1944 field_15805;
    @Shadow @Final protected class_2823 field_15803;
    @Shadow protected volatile M field_15806;
    @Shadow @Final protected M field_15796;

    // Between the copy and the swap
    @Inject(
            method = "swapSectionMap",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/lighting/DataLayerStorageMap;disableCache()V", shift = At.Shift.AFTER)
    )
    private void profet_blocklook$hold(CallbackInfo ci, @Local class_3556<?> copy) {
        // Runs after the copy exists but before it is published, so readers never see an unheld
        // copy.
        if (LightHold.ENABLED && ((Object) field_15803) instanceof class_631) {
            LightHold.apply(this.field_15805, copy);
        }
    }

    /**
     * Registers at HEAD, so this storage is known to LightHold before any hold is applied in this
     * swap.
     */
    @Inject(method = "swapSectionMap", at = @At("HEAD"))
    private void profet_blocklook$register(CallbackInfo ci) {
        if (LightHold.ENABLED && ((Object) field_15803) instanceof class_631) {
            LightHold.register(this.field_15805, this);
        }
    }

    /**
     * Republishes on demand, outside the regular swap.
     */
    @Override
    public LongOpenHashSet profet_blocklook$publish(LongOpenHashSet restore) {
        // Copy the published map, restore the given nodes from the live data, apply the hold and publish the copy.
        M before = this.field_15806;
        M copy = before.method_15504();
        copy.method_16188();

        LongIterator iterator = restore.iterator();
        while (iterator.hasNext()) {
            long node = iterator.next();
            class_2804 live = this.field_15796.method_15501(node);
            // A node missing from the live data is removed from the copy rather than kept stale.
            if (live != null) {
                copy.method_15499(node, live);
            } else {
                copy.method_15500(node);
            }
        }
        // The hold is applied after restoring, so held nodes win over the live data.
        LightHold.apply(this.field_15805, copy);

        // A single write of the volatile field, so readers see either the old map or the finished
        // copy.
        this.field_15806 = copy;

        // Report only the nodes whose published layer changed
        LongOpenHashSet changed = new LongOpenHashSet();
        LongIterator it = restore.iterator();
        while (it.hasNext()) {
            long p = it.next();
            // Compares layer references, not contents: a node counts as changed if its layer
            // object differs or went to or from null.
            if (before.method_15501(p) != copy.method_15501(p)) {
                changed.add(p);
            }
        }
        // An empty restore set returns an empty result, though a fresh copy is still published.
        return changed;
    }

    @Override
    public class_2804 profet_blocklook$live(long node) {
        // Reads the live map, not the published one; the result is null for an absent node.
        return this.field_15796.method_15501(node);
    }
}
