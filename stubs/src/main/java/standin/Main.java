// Stand-in for the host: starts the game with the loaded mods, an integrated server and a client in one
// process, runs one short example session, then the player's actions from a script, printing what happened.
package standin;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import io.github.evmefen.blocklook.BlockLook;
import io.github.evmefen.blocklook.LookPass;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.Blocks;

import standin.loader.Mods;

public final class Main {
    private static Minecraft mc;
    private static MinecraftServer server;

    public static void main(String[] args) throws IOException {
        List<String> mods = Mods.start();
        System.out.println("loader " + System.getProperty("standin.loader", "fabric") + ", mods " + mods);

        mc = new Minecraft();
        server = new MinecraftServer();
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
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                if (!act(line)) System.out.println("line " + (i + 1) + ": unknown action: " + line);
            } catch (RuntimeException e) {
                System.out.println("line " + (i + 1) + ": malformed: " + line + " (" + e + ")");
            }
        }
    }

    /** One action; false when there is no such action. */
    private static boolean act(String line) {
        if (line.startsWith("/")) {
            System.out.println("  no command dispatcher: no mod in the build registers commands");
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
            case "print" -> {
                BlockPos pos = pos(a, 1);
                System.out.println("  " + pos + ": server " + server.overworld().getBlockState(pos)
                        + ", client " + mc.level.getBlockState(pos));
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    private static BlockPos pos(String[] a, int from) {
        if (a.length < from + 3) throw new IllegalArgumentException("wants X Y Z");
        return new BlockPos(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }

    private static void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer(() -> true);
            mc.tick();
        }
    }
}
