package io.github.evmefen.blocklook.mixin;

import io.github.evmefen.blocklook.Journal;

import com.mojang.blaze3d.vertex.BufferBuilder;
import net.minecraft.client.renderer.chunk.SectionCompiler;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.BlockAndTintGetter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Tells the {@link Journal} when a section's mesh build starts, so meshShows can tell whether the
 * game's own mesh already holds a change.
 */
@Mixin(SectionCompiler.class)
public abstract class SectionCompilerMixin {
    @Inject(method = "compile", at = @At("HEAD"))
    private void profet_blocklook$meshLive(SectionPos section, BlockAndTintGetter region, CallbackInfoReturnable<BufferBuilder> cir) {
        Journal.meshLive(section.asLong(), System.nanoTime());
    }
}
