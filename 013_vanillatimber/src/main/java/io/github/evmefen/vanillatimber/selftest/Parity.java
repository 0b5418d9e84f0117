package io.github.evmefen.vanillatimber.selftest;

import net.minecraft.server.MinecraftServer;

final class Parity {
    private Parity() {}

    static void begin(MinecraftServer server, String groups) {}

    static boolean finished() { return true; }

    static void sleep(long ms) {}
}
