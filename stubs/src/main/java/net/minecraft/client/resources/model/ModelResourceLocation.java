// Stand-in for the host game: the id of a block state's model: the block's id and the state's values ("axis=y").
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

public class ModelResourceLocation extends ResourceLocation {
    private final String variant;

    public ModelResourceLocation(ResourceLocation id, String variant) {
        super(id.getNamespace(), id.getPath());
        this.variant = variant;
    }

    public String getVariant() { return variant; }

    @Override public boolean equals(Object o) { return o instanceof ModelResourceLocation m && super.equals(m) && m.variant.equals(variant); }

    @Override public int hashCode() { return 31 * super.hashCode() + variant.hashCode(); }

    @Override public String toString() { return super.toString() + "#" + variant; }
}
