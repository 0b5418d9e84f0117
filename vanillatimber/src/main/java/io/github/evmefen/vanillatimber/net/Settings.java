package io.github.evmefen.vanillatimber.net;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.codec.StreamCodec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/**
 * Named integer settings; entries named "tool:&lt;id&gt;" list tools. Names
 * are at most 64 characters, and reading is capped at 256 entries.
 */
public record Settings(String[] names, int[] values) implements CustomPacketPayload {
    /** Name prefix of tool entries. */
    public static final String TOOL = "tool:";

    public static final Type<Settings> TYPE =
            new Type<>(new ResourceLocation("vanilla_timber", "settings"));

    public static final StreamCodec<FriendlyByteBuf, Settings> CODEC = StreamCodec.of(
            (buf, s) -> {
                buf.m_130130_(s.names().length);
                for (int i = 0; i < s.names().length; i++) {
                    buf.m_130072_(s.names()[i], 64);
                    buf.m_130130_(s.values()[i]);
                }
            },
            buf -> {
                int n = Math.min(buf.m_130242_(), 256);
                String[] names = new String[n];
                int[] values = new int[n];
                for (int i = 0; i < n; i++) {
                    names[i] = buf.m_130136_(64);
                    values[i] = buf.m_130242_();
                }
                return new Settings(names, values);
            });

    /** Lookup by name; {@code fallback} when absent. */
    public int get(String name, int fallback) {
        for (int i = 0; i < names.length; i++) if (names[i].equals(name)) return values[i];
        return fallback;
    }

    /** The tool ids listed with the {@link #TOOL} prefix, or null if there are none. */
    public List<String> tools() {
        List<String> out = new ArrayList<>();
        for (String n : names) if (n.startsWith(TOOL)) out.add(n.substring(TOOL.length()));
        return out.isEmpty() ? null : out;
    }

    public boolean has(String name) {
        for (String n : names) if (n.equals(name)) return true;
        return false;
    }

    /** Full equality of names and values, in order. */
    public boolean same(Settings o) {
        return o != null && Arrays.equals(names, o.names) && Arrays.equals(values, o.values);
    }

    @Override
    public Type<Settings> type() { return TYPE; }
}
