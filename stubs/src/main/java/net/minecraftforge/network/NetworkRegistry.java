// Stand-in for the Forge loader: the mods' network channels, each with its protocol version.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public final class NetworkRegistry {
    /** The version a peer that lacks the channel reports. */
    public static final String ABSENT = "ABSENT";
    private static final List<SimpleChannel> CHANNELS = new ArrayList<>();

    private NetworkRegistry() {}

    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> version, Predicate<String> clientAccepted,
                                                 Predicate<String> serverAccepted) {
        SimpleChannel channel = new SimpleChannel(name, version, clientAccepted, serverAccepted);
        CHANNELS.add(channel);
        return channel;
    }

    /** Accepts a peer without the channel, or one with this version. */
    public static Predicate<String> acceptMissingOr(String version) { return v -> ABSENT.equals(v) || version.equals(v); }

    public static List<SimpleChannel> channels() { return CHANNELS; }
}
