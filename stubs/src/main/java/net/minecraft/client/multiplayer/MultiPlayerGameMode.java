// Stand-in for the host game: the client's side of its player's actions. A right-click on a block runs the mods'
// use callbacks and the block's own use on the client, and goes to the server, which decides for itself.
package net.minecraft.client.multiplayer;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class MultiPlayerGameMode {
    private final ClientPacketListener connection;
    /** The player's game mode, as the server told it at login. */
    GameType localPlayerMode = GameType.SURVIVAL;

    public MultiPlayerGameMode(ClientPacketListener connection) { this.connection = connection; }

    public GameType getPlayerMode() { return localPlayerMode; }
    public GameType m_105295_() { return getPlayerMode(); }

    /** The player starts mining the block: the server is told, and decides. */
    public boolean startDestroyBlock(BlockPos pos, Direction face) {
        connection.sendToServer(new ServerboundPlayerActionPacket(ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK, pos, face));
        return true;
    }
    public boolean m_105269_(BlockPos pos, Direction face) { return startDestroyBlock(pos, face); }

    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        Level level = player.level();
        InteractionResult r = UseBlockCallback.EVENT.invoker().interact(player, level, hand, hit);
        if (r == InteractionResult.PASS && hand == InteractionHand.MAIN_HAND) r = level.getBlockState(hit.getBlockPos()).useWithoutItem(level, player, hit);
        connection.sendToServer(new ServerboundUseItemOnPacket(hand, hit));
        return r;
    }
}
