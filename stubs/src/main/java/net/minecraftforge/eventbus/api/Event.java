// Stand-in for the Forge loader: an event; listener lookup and dispatch are handed to NeoForge's event bus
// library, which does the same work.
package net.minecraftforge.eventbus.api;

public abstract class Event extends net.neoforged.bus.api.Event {}
