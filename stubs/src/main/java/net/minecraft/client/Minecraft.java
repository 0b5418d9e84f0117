// Stand-in for the host game: the client. One instance; each tick handles what the server sent, ticks
// the level and the light map, runs light updates and rebuilds dirty section meshes.
package net.minecraft.client;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;

public class Minecraft {
    private static Minecraft instance;

    public ClientLevel level;
    public final GameRenderer gameRenderer = new GameRenderer();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    public final LevelRenderer levelRenderer = new LevelRenderer(blockRenderer);
    private final BlockColors blockColors = new BlockColors();
    private final ClientPacketListener connection = new ClientPacketListener(this);

    public Minecraft() { instance = this; }

    public static Minecraft getInstance() { return instance; }

    public BlockColors getBlockColors() { return blockColors; }

    public BlockRenderDispatcher getBlockRenderer() { return blockRenderer; }

    public ClientPacketListener getConnection() { return connection; }

    public void setLevel(ClientLevel level) { this.level = level; }

    public void tick() {
        connection.tick();
        if (level == null) return;
        level.tick(() -> true);
        gameRenderer.tick();
        level.getLightEngine().runLightUpdates();
        levelRenderer.compileSections(level);
    }
}
