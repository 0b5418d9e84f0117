// Stand-in for the host game: how many particles the player wants to see.
package net.minecraft.client;

public enum ParticleStatus {
    ALL, MINIMAL
}
