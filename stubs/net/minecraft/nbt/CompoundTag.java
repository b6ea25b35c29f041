// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.CompoundTag: named NBT values (numbers and UUIDs).
package net.minecraft.nbt;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentSkipListMap;

public class CompoundTag {
    private final Map<String, Object> tags = new ConcurrentSkipListMap<>();

    /** NBT type id of a stored value: 3 int, 5 float, 11 int array. */
    private static int typeOf(Object v) {
        if (v instanceof Integer) return 3;
        if (v instanceof Float) return 5;
        if (v instanceof int[]) return 11;
        return 0;
    }

    /** getTagType */
    public byte m_128435_(String key) { return (byte) (tags.containsKey(key) ? typeOf(tags.get(key)) : 0); }
    /** contains */
    public boolean m_128441_(String key) { return tags.containsKey(key); }
    /** contains(key, type) */
    public boolean m_128425_(String key, int type) { return m_128435_(key) == type; }

    private Number num(String key) { return tags.get(key) instanceof Number n ? n : 0; }

    public byte m_128445_(String key) { return num(key).byteValue(); }     // getByte
    public short m_128448_(String key) { return num(key).shortValue(); }   // getShort
    public int m_128451_(String key) { return num(key).intValue(); }       // getInt
    public float m_128457_(String key) { return num(key).floatValue(); }   // getFloat
    public double m_128459_(String key) { return num(key).doubleValue(); } // getDouble

    public void m_128405_(String key, int v) { tags.put(key, v); }      // putInt
    public void m_128350_(String key, float v) { tags.put(key, v); }    // putFloat
    public void m_128362_(String key, UUID v) { // putUUID
        long m = v.getMostSignificantBits(), l = v.getLeastSignificantBits();
        tags.put(key, new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }

    /** merge: copies the other tag's values in. */
    public CompoundTag m_128391_(CompoundTag other) {
        // UUID int arrays are shared here; Minecraft's merge copies each value.
        tags.putAll(other.tags);
        return this;
    }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder("{");
        // Prints plain Java values, e.g. 1.5 and [1, 2]; Minecraft writes SNBT such as 1.5f and
        // [I;1,2].
        tags.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "").append(k).append(':')
                .append(v instanceof int[] a ? java.util.Arrays.toString(a) : v));
        return sb.append('}').toString();
    }
}
