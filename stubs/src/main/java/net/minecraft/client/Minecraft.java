// Stand-in for the host game: the client. One instance; each tick handles what the server sent, ticks
// the level and the light map, runs light updates and rebuilds dirty section meshes.
package net.minecraft.client;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.server.MinecraftServer;

public class Minecraft {
    private static Minecraft instance;

    public ClientLevel level;
    public final GameRenderer gameRenderer = new GameRenderer();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    public final LevelRenderer levelRenderer = new LevelRenderer(blockRenderer);
    private final BlockColors blockColors = new BlockColors();
    private final ClientPacketListener connection = new ClientPacketListener(this);
    private boolean running = true;

    public Minecraft() { instance = this; }

    public static Minecraft getInstance() { return instance; }

    public BlockColors getBlockColors() { return blockColors; }

    public BlockRenderDispatcher getBlockRenderer() { return blockRenderer; }

    public ClientPacketListener getConnection() { return connection; }

    public void setLevel(ClientLevel level) { this.level = level; }

    public MinecraftServer getSingleplayerServer() { return connection.getServer(); }

    /** Closes the game at the end of this tick. */
    public void stop() { running = false; }
    public boolean isRunning() { return running; }

    public void tick() {
        connection.tick();
        if (level != null) {
            level.tick(() -> true);
            gameRenderer.tick();
            level.getLightEngine().runLightUpdates();
            levelRenderer.compileSections(level);
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }
}
