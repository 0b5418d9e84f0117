// Stand-in for the host: starts the game with the loaded mods, an integrated server and a client in one
// process, runs one short example session, then the player's actions from a script, printing what happened; or, for
// vanillatimber's self-test, starts the game as a player would and runs its loop until the self-test closes it.
package standin;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import io.github.evmefen.blocklook.BlockLook;
import io.github.evmefen.blocklook.LookPass;
import io.netty.channel.embedded.EmbeddedChannel;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import standin.loader.Mods;

public final class Main {
    private static Minecraft mc;
    private static MinecraftServer server;
    /** The pointer, in GUI coordinates. */
    private static int mouseX, mouseY;
    /** How many of the player's chat messages were printed. */
    private static int chatSeen;

    public static void main(String[] args) throws IOException {
        // The start passes the mods' switches along, empty when they were not given: empty, they are not given.
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.matches("(vanilla_timber|harvestsweep|profet_blocklook)\\..*") && System.getProperty(key).isEmpty()) System.clearProperty(key);
        }
        // The report form's server, where -Dprofet_settings.reportUrl points it at this machine.
        URI reports = URI.create(System.getProperty("profet_settings.reportUrl", ""));
        ReportServer reportServer = "localhost".equals(reports.getHost()) ? ReportServer.start(reports.getPort()) : null;
        Items.AIR.asItem(); // the game's own blocks and items are made at its start
        List<String> mods = Mods.start();
        System.out.println("loader " + Mods.loader() + ", mods " + mods);

        if (System.getProperty("vanilla_timber.selftest") != null) {
            selfTest(System.getProperty("vanilla_timber.selftest.mode", "full"));
            if (reportServer != null) reportServer.stop();
            return;
        }
        mc = new Minecraft();
        // The world: kept in the folder -Dstandin.world names (its saved data and data packs), else in memory.
        String worldDir = System.getProperty("standin.world", "");
        server = worldDir.isEmpty() ? new IntegratedServer() : new IntegratedServer(MinecraftServer.WorldData.read(Path.of(worldDir)));
        if (!worldDir.isEmpty()) System.out.println("world " + worldDir + ", data packs in use "
                + server.getPackRepository().getSelectedPacks().stream().map(Pack::getId).toList());
        server.connect(mc.getConnection());
        ClientLevel level = new ClientLevel();
        mc.setLevel(level);

        BlockPos cell = new BlockPos(8, 10, 8);
        server.overworld().setBlock(cell, Blocks.STONE.defaultBlockState(), 3);
        tick(1);
        System.out.println("server sets " + cell + " to stone; client shows " + level.getBlockState(cell));

        BlockLook.hold(cell);
        System.out.println("client holds " + cell);
        server.overworld().setBlock(cell, Blocks.GLASS.defaultBlockState(), 3);
        tick(5);
        System.out.println("server sets it to glass; 5 ticks later the client shows " + level.getBlockState(cell)
                + ", change waiting: " + BlockLook.waiting(cell));

        BlockLook.release(cell);
        System.out.println("client releases it; client shows " + level.getBlockState(cell)
                + ", change waiting: " + BlockLook.waiting(cell));

        // Two frames in which the client draws a copy of the stone rising out of the cell, as a mod would; with a
        // shader pack in use, the second frame's shadow pass replays the first frame's copy.
        for (int frame = 1; frame <= 2; frame++) {
            mc.levelRenderer.renderLevel(0f, mc.gameRenderer.getMainCamera());
            MultiBufferSource.BufferSource buffers = MultiBufferSource.immediateWithBuffers(Map.of(), new BufferBuilder(256));
            PoseStack pose = new PoseStack();
            pose.translate(cell.getX(), cell.getY() + 0.5, cell.getZ());
            LookPass pass = LookPass.of(buffers);
            BlockLook.draw(Blocks.STONE.defaultBlockState(), cell, pose, pass, 0.5f, 0f);
            pass.flush();
            System.out.println("frame " + frame + ": client draws a copy of the stone half a block above " + cell
                    + (BlockLook.shaderPack() ? " into BlockLook's own buffers, shader pack in use" : ", drawn " + buffers.drawn));
        }

        runScript(script());
        server.stop(); // the world is saved
        if (reportServer != null) reportServer.stop();
    }

    /**
     * vanillatimber's self-test plays the game itself, so the game starts as a player starts it: mode server, a
     * dedicated server (of a flat world) with no client; mp-host, a client joined as "Host" to such a server, where a
     * second player, "Guest", is connected too, and which made the host an operator and gave it haste and a netherite
     * axe; otherwise, the title screen. The game's loop then runs until the self-test closes it.
     */
    private static void selfTest(String mode) {
        List<BlockState> flat = WorldPresets.registry().get(WorldPresets.FLAT.location()).createWorldDimensions().layers();
        if (mode.equals("server")) {
            server = new DedicatedServer();
            server.overworld().setFlat(flat);
            server.start();
            System.out.println("dedicated server started; it runs until it is halted");
            while (server.isRunning()) server.tickServer(() -> true);
            return;
        }
        mc = new Minecraft();
        if (mode.equals("mp-host")) {
            server = new DedicatedServer();
            server.overworld().setFlat(flat);
            server.start();
            server.getPlayerList().placeNewPlayer(new Connection(new EmbeddedChannel()),
                    new ServerPlayer(server, server.overworld(), new GameProfile(UUIDUtil.createOfflinePlayerUUID("Guest"), "Guest")));
            server.connect(mc.getConnection(), "Host");
            ClientLevel level = new ClientLevel();
            level.setFlat(flat);
            mc.setLevel(level);
            ServerPlayer host = server.getPlayerList().getPlayerByName("Host");
            server.getPlayerList().op(host.getGameProfile());
            for (String c : List.of("effect give Host minecraft:haste infinite 127 true", "give Host minecraft:netherite_axe")) {
                server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), c);
            }
        } else {
            mc.setScreen(new TitleScreen());
        }
        // The server ticks on its own; the client draws three frames a tick.
        while (mc.isRunning()) {
            MinecraftServer s = server != null ? server : mc.getSingleplayerServer();
            if (s != null) s.tickServer(() -> true);
            for (int f = 0; f < 3 && mc.isRunning(); f++) mc.runTick(f == 0);
        }
        MinecraftServer s = server != null ? server : mc.getSingleplayerServer();
        if (s != null) s.stop();
    }

    /** The player's actions, one a line: the file named by -Dscript, else the example session's own script. */
    private static List<String> script() throws IOException {
        String file = System.getProperty("script");
        if (file != null && !file.isEmpty()) {
            System.out.println("script " + file);
            return Files.readAllLines(Path.of(file), StandardCharsets.UTF_8);
        }
        try (InputStream in = Main.class.getResourceAsStream("/standin/example.script")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).lines().toList();
        }
    }

    private static void runScript(List<String> lines) {
        for (int i = 0; i < lines.size() && mc.isRunning(); i++) {
            String line = lines.get(i).trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                if (!act(line)) System.out.println("line " + (i + 1) + ": unknown action: " + line);
            } catch (RuntimeException e) {
                System.out.println("line " + (i + 1) + ": malformed: " + line + " (" + e + ")");
            }
            if (!mc.isRunning()) System.out.println("the game was closed");
        }
    }

    /** One action; false when there is no such action. */
    private static boolean act(String line) {
        if (line.startsWith("/")) {
            // A chat command: the server's dispatcher runs it with the player as its source; its answers follow.
            server.getCommands().performPrefixedCommand(player().createCommandSourceStack(), line);
            printChat();
            return true;
        }
        String[] a = line.split("\\s+");
        switch (a[0]) {
            case "tick" -> {
                int n = a.length == 1 ? 1 : Integer.parseInt(a[1]);
                tick(n);
                System.out.println("  ticked " + n + ": server level time " + server.overworld().getGameTime()
                        + ", client level time " + mc.level.getGameTime());
            }
            case "op" -> {
                server.getPlayerList().op(player().getGameProfile());
                System.out.println("  " + player().getScoreboardName() + " is an operator (permission level 2)");
            }
            case "chat" -> printChat();
            case "print" -> {
                BlockPos pos = pos(a, 1);
                System.out.println("  " + pos + ": server " + server.overworld().getBlockState(pos)
                        + ", client " + mc.level.getBlockState(pos));
            }
            case "pause" -> {
                mc.pauseGame(false);
                frame();
                System.out.println("  screen " + name());
            }
            case "click", "press", "drag", "release", "scroll" -> {
                mouseX = Integer.parseInt(a[1]);
                mouseY = Integer.parseInt(a[2]);
                if (mc.screen == null) throw new IllegalStateException("no screen open");
                mc.screen.mouseMoved(mouseX, mouseY);
                switch (a[0]) {
                    case "click" -> {
                        mc.screen.mouseClicked(mouseX, mouseY, 0);
                        if (mc.screen != null) mc.screen.mouseReleased(mouseX, mouseY, 0);
                    }
                    case "press" -> mc.screen.mouseClicked(mouseX, mouseY, 0);
                    case "drag" -> mc.screen.mouseDragged(mouseX, mouseY, 0, 0, 0);
                    case "release" -> mc.screen.mouseReleased(mouseX, mouseY, 0);
                    default -> mc.screen.mouseScrolled(mouseX, mouseY, 0, Double.parseDouble(a[3]));
                }
                frame();
                System.out.println("  " + a[0] + " at " + mouseX + "," + mouseY + ": screen " + name());
            }
            case "key" -> {
                // key CODE [shift] [ctrl]: GLFW key codes, e.g. 256 Escape, 258 Tab, 257 Enter, 262/263 Right/Left.
                List<String> mods = List.of(a).subList(2, a.length);
                if (mods.contains("shift")) mc.getWindow().held.add(340);
                if (mods.contains("ctrl")) mc.getWindow().held.add(341);
                if (mc.screen != null) mc.screen.keyPressed(Integer.parseInt(a[1]), 0, 0);
                else if (a[1].equals("256")) mc.pauseGame(false);
                mc.getWindow().held.clear();
                frame();
                System.out.println("  key " + a[1] + ": screen " + name());
            }
            case "type" -> {
                if (mc.screen == null) throw new IllegalStateException("no screen open");
                String text = line.substring(line.indexOf(' ') + 1);
                for (char c : text.toCharArray()) mc.screen.charTyped(c, 0);
                frame();
                System.out.println("  typed " + text.length() + " characters");
            }
            case "config" -> {
                // The mods list's config button: the mod's config screen opens over the open screen, or over the game.
                Screen config = LoaderEvents.configScreen(a[1], mc.screen);
                if (config == null) System.out.println("  " + a[1] + " has no config screen on " + Mods.loader());
                else {
                    mc.setScreen(config);
                    frame();
                    System.out.println("  screen " + name());
                }
            }
            case "close" -> {
                if (mc.screen != null) mc.screen.onClose();
                System.out.println("  screen " + name());
            }
            case "screen" -> printScreen();
            case "set" -> {
                BlockPos pos = pos(a, 1);
                BlockState state = state(a[4]);
                server.overworld().setBlock(pos, state, Block.UPDATE_ALL);
                System.out.println("  " + pos + " is " + state);
            }
            case "fill" -> {
                BlockPos from = pos(a, 1), to = pos(a, 4);
                BlockState state = state(a[7]);
                int n = 0;
                for (int x = Math.min(from.getX(), to.getX()); x <= Math.max(from.getX(), to.getX()); x++)
                    for (int y = Math.min(from.getY(), to.getY()); y <= Math.max(from.getY(), to.getY()); y++)
                        for (int z = Math.min(from.getZ(), to.getZ()); z <= Math.max(from.getZ(), to.getZ()); z++, n++)
                            server.overworld().setBlock(new BlockPos(x, y, z), state, Block.UPDATE_ALL);
                System.out.println("  " + n + " cells are " + state);
            }
            case "hold" -> {
                Item item = BuiltInRegistries.ITEM.get(ResourceLocation.tryParse(a[1]));
                if (item == null) throw new IllegalArgumentException("no item " + a[1]);
                // The player takes it in hand: on the server, and on the client as the server's inventory tells it
                player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
                mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
                System.out.println("  main hand: " + stack(player().getMainHandItem()));
            }
            case "use" -> {
                BlockPos pos = pos(a, 1);
                // The player looks at the block's middle (the server follows the client's look) and right-clicks it:
                // the main hand first, then the off hand. The client handles it and sends it to the server.
                look(player(), pos);
                look(mc.player, pos);
                BlockHitResult hit = new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5), Direction.UP, pos, false);
                InteractionResult r = InteractionResult.PASS;
                for (InteractionHand hand : InteractionHand.values()) {
                    r = mc.gameMode.useItemOn(mc.player, hand, hit);
                    if (r.consumesAction()) break;
                }
                System.out.println("  the player uses " + mc.level.getBlockState(pos) + " at " + pos + " with "
                        + stack(player().getMainHandItem()) + ": " + r + " on the client, sent to the server");
            }
            case "frame" -> {
                int n = a.length == 1 ? 1 : Integer.parseInt(a[1]);
                for (int i = 0; i < n && mc.isRunning(); i++) {
                    tick(1);
                    mc.gameRenderer.renderLevel(0f);
                    List<String> hands = new ArrayList<>();
                    for (ItemInHandRenderer.Drawn d : mc.gameRenderer.itemInHandRenderer.drawn) hands.add(d.stack().getItem() + " " + turn(d.pose()));
                    System.out.println("  frame at client tick " + mc.level.getGameTime() + ": drew " + mc.renderBuffers().bufferSource().drawn
                            + ", hands " + hands);
                }
            }
            case "drawn" -> {
                MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
                for (int i = 0; i < buffers.drawn.size(); i++) {
                    float[] box = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
                    double[] sum = new double[3];
                    for (BufferBuilder.Vertex v : buffers.vertices.get(i)) {
                        float[] p = {v.x(), v.y(), v.z()};
                        for (int k = 0; k < 3; k++) {
                            box[k] = Math.min(box[k], p[k]);
                            box[k + 3] = Math.max(box[k + 3], p[k]);
                            sum[k] += p[k];
                        }
                    }
                    int n = buffers.vertices.get(i).size();
                    System.out.printf("  %s vertices (%d quads, centre %.2f %.2f %.2f) from %.2f %.2f %.2f to %.2f %.2f %.2f%n", buffers.drawn.get(i),
                            n / 4, sum[0] / n, sum[1] / n, sum[2] / n, box[0], box[1], box[2], box[3], box[4], box[5]);
                }
                String held = mc.level.getLightEngine().heldLower(LightLayer.SKY);
                if (held != null) System.out.println("  sky light: " + held);
                mc.levelRenderer.cellsFromModelData().forEach((cell, how) -> System.out.println("  cell " + cell + " drawn from its model's data: " + how));
                for (String p : mc.particleEngine.drawn) System.out.println("  particle " + p);
                for (ItemInHandRenderer.Drawn d : mc.gameRenderer.itemInHandRenderer.drawn) {
                    Vector3f at = d.pose().getTranslation(new Vector3f());
                    System.out.printf("  hand: %s held %s at %.2f %.2f %.2f, %s%n", stack(d.stack()), d.context(), at.x, at.y, at.z, turn(d.pose()));
                }
            }
            case "place" -> {
                // The player holds the block's item and right-clicks the top of the cell below; what was in the hand
                // before goes back there.
                BlockPos pos = pos(a, 1);
                Item item = state(a[4]).getBlock().asItem();
                ServerPlayer player = player();
                ItemStack held = player.getMainHandItem();
                player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
                BlockHitResult hit = new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5), Direction.UP, pos.below(), false);
                InteractionResult r = player.gameMode.useItemOn(player, server.overworld(), player.getMainHandItem(), InteractionHand.MAIN_HAND, hit);
                player.setItemInHand(InteractionHand.MAIN_HAND, held);
                System.out.println("  the player places " + item + " at " + pos + ": " + r + ", " + pos + " is " + server.overworld().getBlockState(pos));
            }
            case "look" -> {
                ServerPlayer player = player();
                player.moveTo(player.getX(), player.getY(), player.getZ(), Float.parseFloat(a[1]), Float.parseFloat(a[2]));
                System.out.println("  the player looks at yaw " + player.getYRot() + ", pitch " + player.getXRot());
            }
            case "sneak" -> {
                player().setShiftKeyDown(a[1].equals("on"));
                System.out.println("  the player " + (player().isShiftKeyDown() ? "sneaks" : "stands up"));
            }
            case "break" -> {
                // Survival mining: the client starts mining, keeps at it until its own count of the block's progress is
                // full, then lets go; the server's game mode decides the break.
                BlockPos pos = pos(a, 1);
                ServerPlayer player = player();
                BlockState state = server.overworld().getBlockState(pos);
                int top = server.overworld().getMaxBuildHeight();
                Component bar = player.actionBar;
                player.gameMode.handleBlockBreakAction(pos, ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK, Direction.UP, top, 0);
                int ticks = 0;
                if (server.overworld().getBlockState(pos) == state && !state.isAir()) {
                    float perTick = state.getDestroyProgress(player, server.overworld(), pos);
                    for (float done = perTick; done < 1f && ticks < 1200; done += perTick) {
                        tick(1);
                        ticks++;
                    }
                    player.gameMode.handleBlockBreakAction(pos, ServerboundPlayerActionPacket.Action.STOP_DESTROY_BLOCK, Direction.UP, top, 0);
                }
                System.out.println("  the player mines " + state + " at " + pos + " for " + ticks + " ticks with " + stack(player.getMainHandItem())
                        + ": " + pos + " is " + server.overworld().getBlockState(pos));
                if (player.actionBar != bar) System.out.println("  action bar: " + player.actionBar.getString());
            }
            case "spawn" -> {
                EntityType<?> type = EntityType.byString(a[1]);
                if (type == null) throw new IllegalArgumentException("no mob " + a[1]);
                BlockPos pos = pos(a, 2);
                Entity mob = type.create(server.overworld());
                mob.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0, 0);
                server.overworld().addFreshEntity(mob);
                System.out.println("  spawned " + mob);
            }
            case "items" -> {
                ServerPlayer player = player();
                List<String> held = new ArrayList<>();
                for (ItemStack s : player.getInventory().items) if (!s.isEmpty()) held.add(stack(s));
                for (ItemStack s : player.getInventory().offhand) if (!s.isEmpty()) held.add(stack(s) + " (off hand)");
                List<String> lying = new ArrayList<>();
                for (ItemEntity e : server.overworld().getEntitiesOfClass(ItemEntity.class, new AABB(player.getX() - 16,
                        player.getY() - 16, player.getZ() - 16, player.getX() + 16, player.getY() + 16, player.getZ() + 16), e -> true))
                    lying.add(stack(e.getItem()) + " at " + e.blockPosition());
                System.out.println("  inventory: " + (held.isEmpty() ? "empty" : String.join(", ", held)));
                System.out.println("  on the ground: " + (lying.isEmpty() ? "nothing" : String.join(", ", lying)));
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    private static String name() {
        return mc.screen == null ? "none (in game)" : mc.screen.getClass().getSimpleName() + " \"" + mc.screen.getTitle().getString() + "\"";
    }

    private static GuiGraphics frame() {
        return mc.render(mouseX, mouseY);
    }

    /** What the open screen drew in one frame: its widgets, then its texts and sprites with their places. */
    private static void printScreen() {
        System.out.println("  screen " + name());
        if (mc.screen == null) return;
        for (GuiEventListener c : mc.screen.children()) {
            if (c instanceof AbstractWidget w) {
                Class<?> type = w.getClass();
                while (type.isAnonymousClass()) type = type.getSuperclass();
                System.out.println("  widget " + type.getSimpleName() + " \"" + w.getMessage().getString() + "\" at "
                        + w.getX() + "," + w.getY() + " " + w.getWidth() + "x" + w.getHeight()
                        + (w.getTooltip() == null ? "" : ", tooltip \"" + w.getTooltip().message().getString() + "\""));
            }
        }
        // The screen is looked at for a moment, so what fades in has come in; texts drawn a letter at a time
        // are printed as one, and shadows (the same text one pixel down and right, drawn first) are left out.
        long until = System.nanoTime() + 750_000_000L;
        GuiGraphics g = frame();
        while (System.nanoTime() < until) g = frame();
        List<GuiGraphics.Drawn> drawn = g.drawn;
        GuiGraphics.Drawn run = null;
        String text = "";
        for (int i = 0; i < drawn.size(); i++) {
            GuiGraphics.Drawn d = drawn.get(i);
            if (d.kind().equals("sprite")) System.out.println("  sprite " + d.what() + " at " + d.x() + "," + d.y());
            if (!d.kind().equals("text") || d.what().isEmpty()) continue;
            if (i + 1 < drawn.size() && drawn.get(i + 1).what().equals(d.what()) && drawn.get(i + 1).x() == d.x() - 1
                    && drawn.get(i + 1).y() == d.y() - 1) continue;
            if (run != null && d.y() == run.y() && d.x() >= run.x() && d.x() <= run.x() + run.w() + 3) {
                text += d.what();
                run = new GuiGraphics.Drawn("text", run.x(), run.y(), d.x() + d.w() - run.x(), run.h(), run.argb(), text);
                continue;
            }
            if (run != null) System.out.println("  text \"" + text + "\" at " + run.x() + "," + run.y());
            run = d;
            text = d.what();
        }
        if (run != null) System.out.println("  text \"" + text + "\" at " + run.x() + "," + run.y());
    }

    private static ServerPlayer player() { return server.overworld().players().get(0); }

    /** What the player's chat received since it was last printed, one message a line, with the commands its clickable parts run. */
    private static void printChat() {
        List<Component> chat = player().chat;
        for (; chatSeen < chat.size(); chatSeen++) {
            List<String> clicks = new ArrayList<>();
            clicks(chat.get(chatSeen), clicks);
            System.out.println("  chat: " + chat.get(chatSeen).getString().strip() + (clicks.isEmpty() ? "" : "   " + String.join(", ", clicks)));
        }
    }

    private static void clicks(Component text, List<String> out) {
        MutableComponent m = (MutableComponent) text;
        if (m.getStyle().clickEvent() != null) out.add(m.getString() + " runs " + m.getStyle().clickEvent().getValue());
        for (Component part : m.getSiblings()) clicks(part, out);
    }

    /** Turns the entity, where it stands, to look at the block's middle. */
    private static void look(Entity e, BlockPos pos) {
        double dx = pos.getX() + 0.5 - e.getX(), dz = pos.getZ() + 0.5 - e.getZ();
        double dy = pos.getY() + 0.5 - e.getY() - e.getEyeHeight();
        e.moveTo(e.getX(), e.getY(), e.getZ(), (float) Math.toDegrees(Math.atan2(-dx, dz)),
                (float) Math.toDegrees(-Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
    }

    /** A pose's rotation as yaw, pitch and roll in degrees. */
    private static String turn(Matrix4f pose) {
        Vector3f r = pose.getNormalizedRotation(new Quaternionf()).getEulerAnglesYXZ(new Vector3f());
        return String.format("yaw %.1f pitch %.1f roll %.1f", Math.toDegrees(r.y), Math.toDegrees(r.x), Math.toDegrees(r.z));
    }

    private static String stack(ItemStack s) {
        return s.isEmpty() ? "nothing" : s + (s.isDamageableItem() ? " (wear " + s.getDamageValue() + " of " + s.getMaxDamage() + ")" : "");
    }

    /** A block state as "id" or "id[property=value,...]", read as setblock reads it. */
    private static BlockState state(String spec) {
        try {
            return Commands.state(spec);
        } catch (CommandSyntaxException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    private static BlockPos pos(String[] a, int from) {
        if (a.length < from + 3) throw new IllegalArgumentException("wants X Y Z");
        return new BlockPos(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }

    /**
     * Server and client tick in turn here on the calling thread, one server tick then one client
     * tick, so after n calls both sides have advanced exactly n ticks; in the game the integrated
     * server instead runs on a thread of its own and ticks at its own pace, apart from the client.
     */
    private static void tick(int n) {
        for (int i = 0; i < n && mc.isRunning(); i++) {
            server.tickServer(() -> true);
            mc.tick();
        }
    }
}
