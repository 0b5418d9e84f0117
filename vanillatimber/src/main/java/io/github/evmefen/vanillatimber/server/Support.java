package io.github.evmefen.vanillatimber.server;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/**
 * A {@link LevelReader} view of the level in which every position in {@code gone} reads as air with
 * no fluid. The block and fluid reads by position are substituted; every other call is forwarded to
 * the real level through a {@link Proxy}, default interface methods run on the proxy itself.
 */
final class Support {
    private final ServerLevel level;
    private final LongOpenHashSet gone;
    private final LevelReader view;

    /**
     * Set when the last {@link #dependsOn} check against the view threw, so its answer is unknown.
     */
    boolean unknown;

    Support(ServerLevel level, LongOpenHashSet gone) {
        this.level = level;
        this.gone = gone;
        // Only the LevelReader interface is proxied. The view cannot be cast to ServerLevel or
        // Level.
        this.view = (LevelReader) Proxy.newProxyInstance(
                LevelReader.class.getClassLoader(), new Class<?>[] {LevelReader.class}, this::invoke);
    }

    /**
     * Whether {@code s} at {@code pos} survives in the real level but not once the {@code gone}
     * positions are air. A failing check counts as {@code false}.
     */
    boolean dependsOn(BlockPos pos, BlockState s) {
        // Reset on every call, so the flag describes only the latest check.
        unknown = false;
        try {
            // A block that already fails on the real level does not depend on the gone positions.
            if (!s.m_60710_(level, pos)) return false;
        } catch (Throwable t) {
            return false;
        }
        try {
            // Positions are compared by packed long, so gone must hold packed positions.
            return !s.m_60710_(view, pos);
        } catch (Throwable t) {
            // Only a failure on the view sets the flag, so callers can tell an unknown answer from
            // a real false.
            unknown = true;
            return false;
        }
    }

    private Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Class<?>[] paramTypes = method.getParameterTypes();
        // Any one-argument BlockPos read returning a block or fluid state is intercepted, whatever
        // its name.
        if (paramTypes.length == 1 && paramTypes[0] == BlockPos.class) {
            Class<?> returnType = method.getReturnType();
            if (returnType == BlockState.class) {
                BlockPos pos = (BlockPos) args[0];
                return gone.contains(pos.m_121878_()) ? Blocks.f_50016_.m_49966_() : level.m_8055_(pos);
            }
            if (returnType == FluidState.class) {
                BlockPos pos = (BlockPos) args[0];
                return gone.contains(pos.m_121878_()) ? Fluids.f_76191_.m_76145_() : level.m_6425_(pos);
            }
        }
        // Identity semantics, so the view is equal only to itself.
        if (method.getDeclaringClass() == Object.class) {
            return switch (method.getName()) {
                case "hashCode" -> System.identityHashCode(proxy);
                case "equals" -> proxy == args[0];
                default -> "Support.view";
            };
        }
        if (method.isDefault()) {
            // Default methods run against the proxy, so reads they make are also substituted.
            return InvocationHandler.invokeDefault(proxy, method, args);
        }
        try {
            return method.invoke(level, args);
        } catch (InvocationTargetException e) {
            // The cause is rethrown so callers see the level's own exception, not the reflection
            // wrapper.
            throw e.getCause();
        }
    }
}
