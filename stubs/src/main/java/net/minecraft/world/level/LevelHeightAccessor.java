// Stand-in for the host game: the vertical extent of a level (each member under both name sets, see BlockGetter).
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    default int getHeight() { return m_141928_(); }
    default int m_141928_() { return getHeight(); }

    default int getMinBuildHeight() { return m_141937_(); }
    default int m_141937_() { return getMinBuildHeight(); }

    default int getMaxBuildHeight() { return getMinBuildHeight() + getHeight(); }

    default int getSectionIndexFromSectionY(int sectionY) { return sectionY - (getMinBuildHeight() >> 4); }
}
