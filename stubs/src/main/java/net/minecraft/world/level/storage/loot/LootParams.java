// Stand-in for the host game: what a block's drops are worked out from (the stand-in has no loot tables).
package net.minecraft.world.level.storage.loot;

import net.minecraft.server.level.ServerLevel;

public class LootParams {
    public static class Builder {
        public Builder(ServerLevel level) {}
    }
}
