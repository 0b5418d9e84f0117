// Stand-in for the host game: the data packs the server has, and those in use.
package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PackRepository {
    private final List<Pack> selected = new ArrayList<>();

    public Collection<Pack> getSelectedPacks() { return selected; }
}
