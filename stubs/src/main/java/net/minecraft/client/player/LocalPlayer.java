// Stand-in for the host game: the client's own player. Its view bob trails its look; it uses no item over time.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.level.GameType;

public class LocalPlayer extends AbstractClientPlayer {
    private final Minecraft minecraft;
    /** The client's connection to the server. */
    public final ClientPacketListener f_108617_;
    public float xBob, xBobO, yBob, yBobO;

    public LocalPlayer(Minecraft minecraft, ClientLevel level) {
        super(level);
        this.minecraft = minecraft;
        f_108617_ = minecraft.getConnection();
    }

    @Override public boolean isSpectator() { return minecraft.gameMode.getPlayerMode() == GameType.SPECTATOR; }
    @Override public boolean isCreative() { return minecraft.gameMode.getPlayerMode() == GameType.CREATIVE; }

    /** Looking through a spyglass; the stand-in player never uses one. */
    public boolean isScoping() { return false; }

    /** The bob closes half of its lag behind the look each tick; the arm's swing goes on. */
    public void tick() {
        xBobO = xBob;
        yBobO = yBob;
        xBob += (getXRot() - xBob) * 0.5f;
        yBob += (getYRot() - yBob) * 0.5f;
        updateSwingTime();
    }
}
