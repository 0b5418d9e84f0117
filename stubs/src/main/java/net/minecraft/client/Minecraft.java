// Stand-in for the host game: the client. One instance; each tick handles what the server sent, ticks
// the level and the light map, runs light updates and rebuilds dirty section meshes. It shows one screen at
// a time; render draws a frame of it into a GuiGraphics that keeps what was drawn.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import java.io.File;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft {
    private static Minecraft instance;

    public ClientLevel level;
    public final GameRenderer gameRenderer = new GameRenderer();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    public final LevelRenderer levelRenderer = new LevelRenderer(blockRenderer);
    private final BlockColors blockColors = new BlockColors();
    private final ClientPacketListener connection = new ClientPacketListener(this);
    private boolean running = true;
    public Screen screen;
    public final Font font = new Font();
    public final File gameDirectory = new File(System.getProperty("standin.gameDir", "run"));
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    private final Window window = new Window();
    private final RenderTarget mainRenderTarget = new RenderTarget();
    private final ResourceManager resourceManager = new MultiPackResourceManager("assets");
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();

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

    public Window getWindow() { return window; }

    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }

    public ResourceManager getResourceManager() { return resourceManager; }

    public TextureManager getTextureManager() { return textureManager; }

    public SoundManager getSoundManager() { return soundManager; }

    public void setScreen(Screen screen) {
        if (this.screen != null) this.screen.removed();
        this.screen = screen;
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** Esc in game: opens the pause menu unless a screen is open. */
    public void pauseGame(boolean pauseOnly) {
        if (screen == null) setScreen(new PauseScreen(!pauseOnly));
    }

    /** One frame of the open screen, with the pointer at a GUI position; returns what it drew. */
    public GuiGraphics render(int mouseX, int mouseY) {
        GuiGraphics g = new GuiGraphics();
        if (screen != null) screen.render(g, mouseX, mouseY, 0);
        return g;
    }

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
