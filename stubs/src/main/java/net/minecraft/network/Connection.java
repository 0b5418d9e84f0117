// Stand-in for the host game: the connection under a player's packet listener; it knows the mod channels the other
// end said it can receive.
package net.minecraft.network;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class Connection {
    public final Set<ResourceLocation> remoteChannels = new HashSet<>();
}
