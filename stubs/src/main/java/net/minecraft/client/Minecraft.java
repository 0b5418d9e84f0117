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
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;

import standin.LoaderEvents;

public class Minecraft {
    private static Minecraft instance;

    public ClientLevel level, f_91073_;
    public LocalPlayer player, f_91074_;
    public final GameRenderer gameRenderer = new GameRenderer();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    public final LevelRenderer levelRenderer = new LevelRenderer(blockRenderer);
    private final BlockColors blockColors = new BlockColors();
    private final ClientPacketListener connection = new ClientPacketListener(this);
    public final MultiPlayerGameMode gameMode = new MultiPlayerGameMode(connection), f_91072_ = gameMode;
    public final Options options = new Options(), f_91066_ = options;
    public final ParticleEngine particleEngine = new ParticleEngine();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private boolean running = true;
    /** Frames drawn since the last tick; the loop draws three a tick. */
    private int framesSinceTick;
    public Screen screen, f_91080_;
    public final Font font = new Font();
    public final File gameDirectory = new File(System.getProperty("standin.gameDir", "run")), f_91069_ = gameDirectory;
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    private final Window window = new Window();
    private final RenderTarget mainRenderTarget = new RenderTarget();
    private final ResourceManager resourceManager = new MultiPackResourceManager("assets");
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();

    public Minecraft() { instance = this; }

    public static Minecraft getInstance() { return instance; }
    public static Minecraft m_91087_() { return getInstance(); }

    public BlockColors getBlockColors() { return blockColors; }
    public BlockColors m_91298_() { return getBlockColors(); }

    public BlockRenderDispatcher getBlockRenderer() { return blockRenderer; }
    public BlockRenderDispatcher m_91289_() { return getBlockRenderer(); }

    public ModelManager getModelManager() { return blockRenderer.getModelManager(); }
    public ModelManager m_91304_() { return getModelManager(); }

    public ClientPacketListener getConnection() { return connection; }
    public ClientPacketListener m_91403_() { return getConnection(); }

    /** The level the client shows; its own player enters it where the login placed it, and the loader says it joined. */
    public void setLevel(ClientLevel level) {
        this.level = f_91073_ = level;
        player = f_91074_ = level == null ? null : connection.spawn(level);
        particleEngine.setLevel(level);
        if (player != null) LoaderEvents.clientJoined(this);
    }

    /** Leaves the game: the level and the player are gone. */
    public void disconnect() {
        LoaderEvents.clientLeaving(this);
        setLevel(null);
    }

    /** The partial tick of the frame being drawn. */
    public float getFrameTime() { return gameRenderer.partialTick; }
    public float m_91296_() { return getFrameTime(); }

    /** The stand-in runs the client on one thread, so tasks run at once. */
    public boolean isSameThread() { return true; }

    public void execute(Runnable task) { task.run(); }

    public RenderBuffers renderBuffers() { return renderBuffers; }

    /** The server this client runs itself, or null when it is connected to another. */
    public IntegratedServer getSingleplayerServer() { return connection.getServer() instanceof IntegratedServer s ? s : null; }
    public IntegratedServer m_91092_() { return getSingleplayerServer(); }

    public boolean isLocalServer() { return getSingleplayerServer() != null; }
    public boolean m_91091_() { return isLocalServer(); }

    /** Closes the game at the end of this tick. */
    public void stop() { running = false; }
    public void m_91395_() { stop(); }
    public boolean isRunning() { return running; }

    public Window getWindow() { return window; }

    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }
    public RenderTarget m_91385_() { return getMainRenderTarget(); }

    public ResourceManager getResourceManager() { return resourceManager; }
    public ResourceManager m_91098_() { return getResourceManager(); }

    /** What covers the screen while the game loads: nothing, the stand-in loads at once. */
    public Overlay getOverlay() { return null; }
    public Overlay m_91265_() { return getOverlay(); }

    public WorldOpenFlows createWorldOpenFlows() { return new WorldOpenFlows(this); }
    public WorldOpenFlows m_231466_() { return createWorldOpenFlows(); }

    /** The window takes the GUI scale of the options (0: the largest that fits), and the open screen is laid out again. */
    public void resizeDisplay() {
        window.setGuiScale(options.guiScale().get());
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }
    public void m_5741_() { resizeDisplay(); }

    public TextureManager getTextureManager() { return textureManager; }

    public SoundManager getSoundManager() { return soundManager; }

    public void setScreen(Screen screen) {
        if (this.screen != null) this.screen.removed();
        this.screen = f_91080_ = screen;
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public void m_91152_(Screen screen) { setScreen(screen); }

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

    /** One frame of the game's loop: with advance the client ticks first and the frame falls on the tick, else it is
     *  drawn a third of a tick after the last; the level is drawn when there is one, then the open screen. */
    public void runTick(boolean advance) {
        if (advance) {
            tick();
            framesSinceTick = 0;
        }
        float partialTick = Math.min(framesSinceTick++ / 3f, 1f);
        if (level != null) gameRenderer.renderLevel(partialTick);
        render(0, 0);
    }

    public void tick() {
        connection.tick();
        if (level != null) {
            level.tick(() -> true);
            LoaderEvents.clientLevelTickEnd(level);
            particleEngine.tick();
            if (player != null) player.tick();
            gameRenderer.tick();
            level.getLightEngine().runLightUpdates();
            levelRenderer.compileSections(level);
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }
}
