// Stand-in for Fabric API: what sends packets back along a connection (the type of an event's argument).
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
