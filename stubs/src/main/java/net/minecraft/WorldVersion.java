// Stand-in for the host game: a game version.
package net.minecraft;

public interface WorldVersion {
    String getName();
    default String m_132493_() { return getName(); }
}
