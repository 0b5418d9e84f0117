/*
 * Lets client light data be held back before it becomes visible. On each section-map swap the
 * storage registers itself with LightHold, and LightHold.apply edits the fresh copy before it is
 * published. Through LightHold.Storage, LightHold can also republish the visible map on demand,
 * with chosen sections restored from the updating data, and get back the sections whose visible
 * layer changed. Both hooks do nothing unless LightHold.ENABLED is set and the chunk source is a
 * ClientChunkCache.
 */
package io.github.evmefen.blocklook.mixin;

import com.llamalad7.mixinextras.sugar.Local;

import io.github.evmefen.blocklook.LightHold;

import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.chunk.LightChunkGetter;
import net.minecraft.world.level.lighting.DataLayerStorageMap;
import net.minecraft.world.level.lighting.LayerLightSectionStorage;
import net.minecraft.client.multiplayer.ClientChunkCache;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Client-side only: the hooks act when the chunk source is the client's.
@Mixin(LayerLightSectionStorage.class)
public abstract class LayerLightSectionStorageMixin<M extends DataLayerStorageMap<M>> implements LightHold.Storage {
    /**
     * Vanilla fields: updatingSectionData is the working map, visibleSectionData the published one
     * that swapSectionMap replaces.
     */
    @Shadow @Final private LightLayer layer;
    @Shadow @Final protected LightChunkGetter chunkSource;
    @Shadow protected volatile M visibleSectionData;
    @Shadow @Final protected M updatingSectionData;

    // Between the copy and the swap
    @Inject(
            method = "swapSectionMap",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/lighting/DataLayerStorageMap;disableCache()V", shift = At.Shift.AFTER)
    )
    private void profet_blocklook$hold(CallbackInfo ci, @Local DataLayerStorageMap<?> copy) {
        // The local copy is the map swapSectionMap is about to publish, so the hold's edits land
        // before anything can read it.
        if (LightHold.ENABLED && chunkSource instanceof ClientChunkCache) {
            LightHold.apply(this.layer, copy);
        }
    }

    @Inject(method = "swapSectionMap", at = @At("HEAD"))
    private void profet_blocklook$register(CallbackInfo ci) {
        // Runs at the start of every swap, so LightHold has this storage for its layer before
        // apply edits the copy.
        if (LightHold.ENABLED && chunkSource instanceof ClientChunkCache) {
            LightHold.register(this.layer, this);
        }
    }

    @Override
    public LongOpenHashSet profet_blocklook$publish(LongOpenHashSet restore) {
        // Copy the published map, restore the given nodes from the live data, apply the hold and publish the copy.
        M before = this.visibleSectionData;
        // Starts from the visible map, not the updating one, so light changes not yet swapped in
        // stay hidden except for the nodes restored below.
        M copy = before.copy();
        // Matches what swapSectionMap does to its own copy before the map is edited.
        copy.disableCache();

        LongIterator iterator = restore.iterator();
        while (iterator.hasNext()) {
            long node = iterator.next();
            DataLayer live = this.updatingSectionData.getLayer(node);
            if (live != null) {
                copy.setLayer(node, live);
            } else {
                // A node with no live layer is removed, so restoring it drops the held layer
                // instead of keeping it.
                copy.removeLayer(node);
            }
        }
        LongOpenHashSet nodes = LightHold.apply(this.layer, copy);
        // Restored nodes are added to the ones apply returned, so both sets are checked for
        // changes below.
        nodes.addAll(restore);

        // All edits finish before this single assignment, so readers of the field see either the
        // old map or the complete new one.
        this.visibleSectionData = copy;

        // Report only the restored or held nodes whose published layer changed
        LongOpenHashSet changed = new LongOpenHashSet();
        LongIterator it = nodes.iterator();
        while (it.hasNext()) {
            long p = it.next();
            // Compares by reference: a node counts only when the DataLayer object differs, so a
            // restored node whose live layer is the same object as before is left out.
            if (before.getLayer(p) != copy.getLayer(p)) {
                changed.add(p);
            }
        }
        // Nothing changed returns an empty result, though a fresh copy is still published.
        return changed;
    }

    @Override
    public DataLayer profet_blocklook$live(long node) {
        // Null when the updating map has no layer for this node.
        return this.updatingSectionData.getLayer(node);
    }
}
