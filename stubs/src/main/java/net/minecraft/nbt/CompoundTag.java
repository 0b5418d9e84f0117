// Stand-in for the host game: named values in the game's save format.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override public byte getId() { return 10; }

    @Override public CompoundTag copy() {
        CompoundTag out = new CompoundTag();
        tags.forEach((k, v) -> out.tags.put(k, v.copy()));
        return out;
    }
    public CompoundTag m_6426_() { return copy(); }

    /** The values in the game's text form (SNBT), e.g. {id:"minecraft:oak_log",count:2}. */
    @Override public String getAsString() {
        StringBuilder b = new StringBuilder("{");
        tags.forEach((k, v) -> b.append(b.length() > 1 ? "," : "").append(k.matches("[A-Za-z0-9._+-]+") ? k : StringTag.quote(k))
                .append(':').append(v));
        return b.append('}').toString();
    }

    @Override public String toString() { return getAsString(); }

    public Tag put(String key, Tag value) { return tags.put(key, value); }
    public Tag m_128365_(String key, Tag value) { return put(key, value); }

    public void putString(String key, String value) { put(key, new StringTag(value)); }
    public void m_128359_(String key, String value) { putString(key, value); }

    public void putInt(String key, int value) { put(key, new NumericTag((byte) 3, value)); }
    public void m_128405_(String key, int value) { putInt(key, value); }

    public Tag get(String key) { return tags.get(key); }
    public Tag m_128423_(String key) { return get(key); }

    public Set<String> getAllKeys() { return tags.keySet(); }

    public boolean isEmpty() { return tags.isEmpty(); }

    public void remove(String key) { tags.remove(key); }
    public void m_128473_(String key) { remove(key); }

    /** Whether the key holds a value of that type id; 99 stands for any number. */
    public boolean contains(String key, int type) {
        Tag t = tags.get(key);
        return t != null && (t.getId() == type || type == 99 && t instanceof NumericTag);
    }

    public int getInt(String key) { return tags.get(key) instanceof NumericTag n ? n.getAsNumber().intValue() : 0; }

    public CompoundTag getCompound(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    /** The list under the key when its values have that type id, else an empty list. */
    public ListTag getList(String key, int type) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.get(0).getId() == type)) return l;
        return new ListTag();
    }

    /** Copies the other's values in; compounds under the same key merge. */
    public CompoundTag merge(CompoundTag other) {
        other.tags.forEach((k, v) -> {
            if (v instanceof CompoundTag c && tags.get(k) instanceof CompoundTag mine) mine.merge(c);
            else tags.put(k, v.copy());
        });
        return this;
    }
    public CompoundTag m_128391_(CompoundTag other) { return merge(other); }
}
