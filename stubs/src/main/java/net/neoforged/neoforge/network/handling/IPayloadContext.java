// Stand-in for the NeoForge loader: a payload arriving: who sent it, and work to run on the main thread.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    void enqueueWork(Runnable work);

    /** The player it came from on the server; the client's own player on the client. */
    Player player();
}
