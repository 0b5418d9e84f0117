package io.github.evmefen.vanillatimber.server;

import io.github.evmefen.vanillatimber.api.TimberEvents;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** The addon contract: the meta store and the function tags other datapacks can hook into. */
public final class Api {
    private Api() {}

    static final ResourceLocation META = new ResourceLocation("timber", "meta");          // data store
    static final ResourceLocation CANCEL = new ResourceLocation("timber", "api/cancel");
    static final ResourceLocation LOADED = new ResourceLocation("timber", "api/loaded");

    /** Human string version, and a comparable integer (1.2.3 -> 10203). Compare integers; not strings. */
    public static final String VERSION = "2.0.0";
    /**
     * 2.0.0 gives 2*10000 + 0*100 + 0 = 20000; keep it in step with VERSION.
     */
    public static final int VERSION_ID = 2 * 10000;

    static void load(MinecraftServer server) {
        if (Migrate.inert) return; // nothing is written while migration left the world inert
        CompoundTag meta = server.m_129897_().m_78044_(META).m_6426_();
        meta.m_128359_("version", VERSION);
        meta.m_128405_("version_id", VERSION_ID);
        // "requires" is reset to an empty list on every load, so entries from a previous session
        // are not kept.
        meta.m_128365_("requires", new ListTag());
        server.m_129897_().m_78046_(META, meta);
        // Run the #timber:api/loaded functions, if any datapack provides them.
        if (server.m_129890_().m_214331_(LOADED).isEmpty()) return;
        // Runs only after the meta store is written, so these functions already see the current
        // version.
        server.m_129892_().m_230957_(server.m_129893_().m_81324_(), "function #" + LOADED);
    }

    /** Consults the java listeners, then runs #timber:api/cancel and reads the reason it leaves; the first reason
     *  cancels. null means proceed. */
    @Nullable
    static Component cancel(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state) {
        // Stops at the first non-null reason; later listeners are not asked.
        for (TimberEvents.Cancel c : TimberEvents.CANCEL.listeners()) {
            Component why = c.cancel(level, player, pos, state);
            if (why != null) return why;
        }
        MinecraftServer server = level.m_7654_();
        if (server.m_129890_().m_214331_(CANCEL).isEmpty()) return null;
        // The tag's functions run for this break, as #timber:api/loaded does, and may leave a JSON text reason under
        // "cancel" in the meta store; a reason left by an earlier break is cleared first.
        CompoundTag meta = server.m_129897_().m_78044_(META).m_6426_();
        meta.m_128473_("cancel");
        server.m_129897_().m_78046_(META, meta);
        server.m_129892_().m_230957_(server.m_129893_().m_81324_(), "function #" + CANCEL);
        Tag why = server.m_129897_().m_78044_(META).m_128423_("cancel");
        return why instanceof StringTag s ? Component.Serializer.m_130701_(s.m_7916_()) : null;
    }

    /** Text components stored as JSON strings under "requires" in the meta store. */
    public static List<Component> requires(MinecraftServer server) {
        List<Component> out = new ArrayList<>();
        CompoundTag meta = server.m_129897_().m_78044_(META);
        // A missing or non-list "requires" gives an empty list.
        if (!(meta.m_128423_("requires") instanceof ListTag list)) return out;
        for (Tag t : list) {
            // Elements that are not strings, or strings that parse to null, are skipped.
            Component c = t instanceof StringTag s ? Component.Serializer.m_130701_(s.m_7916_()) : null;
            if (c != null) out.add(c);
        }
        return out;
    }
}
