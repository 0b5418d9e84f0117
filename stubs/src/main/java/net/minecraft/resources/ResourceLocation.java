// Stand-in for the host game: a namespaced id such as "minecraft:oak_log".
package net.minecraft.resources;

public class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        if (!valid(namespace, "[a-z0-9_.-]+") || !valid(path, "[a-z0-9_./-]+")) {
            throw new IllegalArgumentException("Not a valid id: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) { return new ResourceLocation(namespace, path); }

    /** The id in "namespace:path" form (namespace "minecraft" when left out), or null when it is no valid id. */
    public static ResourceLocation tryParse(String id) {
        try {
            return parse(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static ResourceLocation m_135820_(String id) { return tryParse(id); }

    /** The id in "namespace:path" form (namespace "minecraft" when left out); throws when it is no valid id. */
    public static ResourceLocation parse(String id) {
        int colon = id.indexOf(':');
        return new ResourceLocation(colon < 0 ? "minecraft" : id.substring(0, colon), id.substring(colon + 1));
    }

    private static boolean valid(String s, String pattern) { return s != null && s.matches(pattern); }

    public String getNamespace() { return namespace; }
    public String getPath() { return path; }
    public String m_135827_() { return getNamespace(); }
    public String m_135815_() { return getPath(); }

    public ResourceLocation withPath(String path) { return new ResourceLocation(namespace, path); }
    public ResourceLocation m_247449_(String path) { return withPath(path); }

    @Override public int compareTo(ResourceLocation o) {
        int c = namespace.compareTo(o.namespace);
        return c != 0 ? c : path.compareTo(o.path);
    }

    @Override public boolean equals(Object o) {
        return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }

    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }

    @Override public String toString() { return namespace + ":" + path; }
}
