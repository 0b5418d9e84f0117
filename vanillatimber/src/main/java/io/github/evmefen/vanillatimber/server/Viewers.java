package io.github.evmefen.vanillatimber.server;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/** Players whose client runs Timber. */
public final class Viewers {
    /** Said hello and not left yet. */
    private static final Set<UUID> LOCAL = ConcurrentHashMap.newKeySet();

    /**
     * Verification aid: 0 = normal, {@link #VANILLA} = no player counts as local,
     * {@link #BOTH} = local players count as local but nothing is hidden from them.
     */
    public static volatile int test;

    /**
     * Values for test.
     */
    public static final int VANILLA = 1, BOTH = 2;

    private Viewers() {
    }

    public static boolean local(ServerPlayer player) {
        // In VANILLA mode no player counts as local, whatever the set holds.
        return test != VANILLA && LOCAL.contains(player.m_20148_());
    }

    /** Local, except in the {@link #BOTH} test mode. */
    public static boolean hidden(ServerPlayer player) {
        // In BOTH mode local players still count as local, but nothing is hidden from them.
        return test != BOTH && local(player);
    }

    public static void hello(ServerPlayer player) {
        // Keyed by UUID in a concurrent set. A repeated hello changes nothing.
        LOCAL.add(player.m_20148_());
    }

    public static void leave(ServerPlayer player) {
        LOCAL.remove(player.m_20148_());
    }

    /** Forgets every player. */
    static void clear() {
        LOCAL.clear();
    }
}
