// Stand-in for the host game: the client's mining of a block.
package net.minecraft.network.protocol.game;

public final class ServerboundPlayerActionPacket {
    private ServerboundPlayerActionPacket() {}

    public enum Action { START_DESTROY_BLOCK, ABORT_DESTROY_BLOCK, STOP_DESTROY_BLOCK }
}
