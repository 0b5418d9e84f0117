package io.github.evmefen.vanillatimber.core;

/**
 * The numbers a fall is played from, the same on server and client.
 *
 * @param h   height in blocks above the pivot, leaves included
 * @param hit pitch in degrees at which the tree meets the ground (past 90 when the ground lies below the pivot)
 * @param dur ticks from the first tip to the impact
 * @param amp degrees the trunk bounces back after the impact
 * @param km  highest ring that holds a log
 * @param fd  stiffness, 1 for a short stiff tree, 0 for a tall one that bends as it falls
 * @param ft  tick at which the tree starts to tip
 * @param dr  blocks the pivot sinks as the tree falls, when the ground lies too deep for the tree to lie on it
 * @param rs  rings of bare trunk below the crown
 */
public record FallSpec(int h, double hit, int dur, double amp, int km, double fd, int ft, int dr, int rs) {}
