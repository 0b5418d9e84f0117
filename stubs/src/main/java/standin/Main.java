// Stand-in for the host: starts the game with the loaded mods, an integrated server and a client in one
// process, and runs one short example session, printing what happened.
package standin;

import io.github.evmefen.blocklook.BlockLook;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.Blocks;

import standin.loader.Mods;

public final class Main {
    private static Minecraft mc;
    private static MinecraftServer server;

    public static void main(String[] args) {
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
    }

    private static void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer(() -> true);
            mc.tick();
        }
    }
}
