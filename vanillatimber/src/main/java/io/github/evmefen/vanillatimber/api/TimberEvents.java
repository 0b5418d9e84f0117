package io.github.evmefen.vanillatimber.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** Events other mods can listen to. */
public final class TimberEvents {
    /** Asked before a tree is felled; the first listener that gives a reason cancels the fall. */
    public static final Event<Cancel> CANCEL = new Event<>();

    private TimberEvents() {}

    public interface Cancel {
        /**
         * Null lets the fall go on; a text cancels it and is shown to the player, an empty text cancels it silently.
         */
        @Nullable Component cancel(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state);
    }

    /** Listeners in the order they registered. */
    public static final class Event<T> {
        private final List<T> listeners = new CopyOnWriteArrayList<>();

        public void register(T listener) {
            listeners.add(listener);
        }

        public Iterable<T> listeners() {
            return listeners;
        }
    }
}
