/*
 * Keeps the chopping settings last received from the server in static fields and predicts on the
 * client whether breaking a block will fell the tree. set copies the values in, reset restores the
 * defaults when no server settings apply, and keeps reads them together with the player's game
 * mode, sneak state, the block's tags and the held item.
 */
package io.github.evmefen.vanillatimber.client;

import io.github.evmefen.vanillatimber.net.Settings;
import io.github.evmefen.vanillatimber.server.Tools;
import io.github.evmefen.vanillatimber.server.TreeScan;
import io.github.evmefen.vanillatimber.server.TreeTypes;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** The client's copy of the server's chopping settings. */
public final class ChopClient {
    private static final TagKey<Block> MUSHROOM_STEMS =
            TagKey.m_203882_(
                    Registries.f_256747_,
                    new ResourceLocation("timber", "mushroom_stems"));

    /**
     * Volatile so a write from set or reset is seen by other threads; each field is written
     * separately, so a reader can briefly see a mix of old and new values.
     */
    private static volatile int chops;
    private static volatile int sneak;
    private static volatile int requireAxe = 1;
    private static volatile Tools tools = Tools.DEFAULTS;
    private static volatile Settings server;

    private ChopClient() {}

    /**
     * Missing chops, sneak and require_axe keys fall back to the same values reset uses.
     */
    public static void set(Settings s) {
        server = s;
        chops = s.get("chops", 0);
        sneak = s.get("sneak", 0);
        requireAxe = s.get("require_axe", 1);
        tools = Tools.of(s.tools());
    }

    /** Back to the defaults, with no server settings. */
    public static void reset() {
        server = null;
        chops = 0;
        sneak = 0;
        requireAxe = 1;
        tools = Tools.DEFAULTS;
    }

    public static Settings server() {
        return server;
    }

    /** Whether the server chops at all. */
    public static boolean on() {
        return chops == 1;
    }

    /**
     * Whether breaking the block at pos would chop the tree, given the game mode,
     * sneaking, the block's tags and the held tool.
     */
    public static boolean keeps(BlockPos pos) {
        if (chops != 1) return false;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null || mc.f_91072_ == null) return false;
        GameType mode = mc.f_91072_.m_105295_();
        if (mode != GameType.SURVIVAL && mode != GameType.ADVENTURE) return false;
        boolean shift = mc.f_91074_.m_6144_();
        // Sneak 0 forbids sneaking, 1 requires it, and any other value ignores it.
        if (sneak == 0 && shift || sneak == 1 && !shift) return false;
        BlockState state = mc.f_91073_.m_8055_(pos);
        if ((!state.m_204336_(BlockTags.f_13106_) && !state.m_204336_(TreeScan.LOGS) && !state.m_204336_(MUSHROOM_STEMS)) || state.m_204336_(TreeTypes.NEVER)) return false;
        if (requireAxe != 1) return true;
        ItemStack tool = mc.f_91074_.m_21205_();
        // With an axe required, an empty hand still counts, as does any item the tool list
        // matches.
        return tool.m_41619_() || tools.matches(tool);
    }
}
