/*
 * Decides at load time which of the mod's mixins to apply, reading the target's bytecode through
 * the Mixin service. IndigoCullMixin applies only if its target class can be read,
 * IrisMidBlockMixin only if the target has computeMidBlock(FFFIII)I, and the two Iris shadow
 * mixins only if renderEntities has the shape each expects. Every other mixin applies
 * unconditionally. Any failure to read the target makes a conditional mixin skip, and each applied
 * mixin is logged in postApply.
 */
package io.github.evmefen.blocklook.mixin;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;

public final class MixinPlugin implements IMixinConfigPlugin {
    private static final Logger LOG = LoggerFactory.getLogger("BlockLook");

    @Override public void onLoad(String mixinPackage) {}
    @Override public String getRefMapperConfig() { return null; }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Simple class name of the mixin
        String name = mixinClassName.substring(mixinClassName.lastIndexOf('.') + 1);

        if (name.equals("IndigoCullMixin")) {
            try {
                // Reading the class node throws when the target is absent; that is the whole test
                // for this mixin.
                org.spongepowered.asm.service.MixinService.getService()
                        .getBytecodeProvider().getClassNode(targetClassName);

                return true;
            } catch (Throwable ignored) {
                return false;
            }
        }
        if (name.equals("IrisMidBlockMixin")) {
            try {
                var node = org.spongepowered.asm.service.MixinService.getService()
                        .getBytecodeProvider().getClassNode(targetClassName);
                // Name and descriptor must both match, so an overload with other parameters does
                // not count.
                for (var m : node.methods) {
                    // Three floats and three ints, returning an int
                    if (m.name.equals("computeMidBlock") && m.desc.equals("(FFFIII)I")) {
                        return true;
                    }
                }
                return false;
            } catch (Throwable ignored) {
                return false;
            }
        }

        // Only the Iris shadow mixins remain; they depend on the shape of renderEntities
        boolean plain = name.equals("IrisShadowMixin");
        // Any mixin other than the two shadow ones applies without a check.
        if (!plain && !name.equals("IrisShadowBufferMixin")) {
            return true;
        }

        org.objectweb.asm.tree.ClassNode node;
        try {
            node = org.spongepowered.asm.service.MixinService.getService()
                    .getBytecodeProvider().getClassNode(targetClassName);
        } catch (Throwable notYet) {
            // Target class not available
            return false;
        }
        for (var m : node.methods) {
            if (!m.name.equals("renderEntities")) continue;
            org.objectweb.asm.Type[] args = org.objectweb.asm.Type.getArgumentTypes(m.desc);
            boolean buffers = false;
            // buffers becomes true if any object parameter's internal name ends with either
            // suffix.
            for (org.objectweb.asm.Type t : args) {
                String s = t.getInternalName();
                if (t.getSort() == org.objectweb.asm.Type.OBJECT
                        && (s.endsWith("BufferSource") || s.endsWith("class_4598"))) {
                    buffers = true;
                }
            }
            // IrisShadowMixin needs an int return, eight parameters and no buffer source;
            // IrisShadowBufferMixin needs an int return and nine parameters with one. For example,
            // a nine-parameter renderEntities taking a BufferSource fits only the buffer mixin.
            boolean fits = org.objectweb.asm.Type.getReturnType(m.desc).getSort() == org.objectweb.asm.Type.INT
                    && (plain ? (!buffers && args.length == 8) : (buffers && args.length == 9));
            if (fits) {
                LOG.info("BlockLook: {} applies", name);
                return true;
            }
        }

        // Reached when no renderEntities fits, including when the class has none.
        LOG.info("BlockLook: {} skipped, {} has no renderEntities of its shape", name, targetClassName);
        return false;
    }

    @Override public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}
    /**
     * Returning null adds no mixins beyond those listed in the config.
     */
    @Override public List<String> getMixins() { return null; }
    @Override public void preApply(String targetClassName, org.objectweb.asm.tree.ClassNode targetClass,
                                   String mixinClassName, org.spongepowered.asm.mixin.extensibility.IMixinInfo mixinInfo) {}
    @Override public void postApply(String targetClassName, org.objectweb.asm.tree.ClassNode targetClass,
                                    String mixinClassName, org.spongepowered.asm.mixin.extensibility.IMixinInfo mixinInfo) {
        // Logs only the simple class name of the mixin.
        LOG.info("BlockLook: mixin {} applied to {}",
                mixinClassName.substring(mixinClassName.lastIndexOf('.') + 1), targetClassName);
    }
}
