// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.CompoundTag: named NBT values (numbers, strings, UUIDs, nested tags).
package net.minecraft.nbt;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentSkipListMap;

public class CompoundTag {
    private final Map<String, Object> tags = new ConcurrentSkipListMap<>();

    /** NBT type id of a stored value: 1 byte, 2 short, 3 int, 4 long, 5 float, 6 double, 8 string, 10 compound, 11 int array. */
    private static int typeOf(Object v) {
        if (v instanceof Byte) return 1;
        if (v instanceof Short) return 2;
        if (v instanceof Integer) return 3;
        if (v instanceof Long) return 4;
        if (v instanceof Float) return 5;
        if (v instanceof Double) return 6;
        if (v instanceof String) return 8;
        if (v instanceof CompoundTag) return 10;
        if (v instanceof int[]) return 11;
        return 0;
    }

    /** getTagType */
    public byte m_128435_(String key) { return (byte) (tags.containsKey(key) ? typeOf(tags.get(key)) : 0); }
    /** contains */
    public boolean m_128441_(String key) { return tags.containsKey(key); }
    /** contains(key, type); type 99 is any number */
    public boolean m_128425_(String key, int type) {
        int t = m_128435_(key);
        return t == type || (type == 99 && t >= 1 && t <= 6);
    }

    private Number num(String key) { return tags.get(key) instanceof Number n ? n : 0; }

    public byte m_128445_(String key) { return num(key).byteValue(); }     // getByte
    public short m_128448_(String key) { return num(key).shortValue(); }   // getShort
    public int m_128451_(String key) { return num(key).intValue(); }       // getInt
    public long m_128454_(String key) { return num(key).longValue(); }     // getLong
    public float m_128457_(String key) { return num(key).floatValue(); }   // getFloat
    public double m_128459_(String key) { return num(key).doubleValue(); } // getDouble
    public boolean m_128471_(String key) { return m_128445_(key) != 0; }   // getBoolean
    public String m_128461_(String key) { return tags.get(key) instanceof String s ? s : ""; } // getString
    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); } // getCompound
    public UUID m_128342_(String key) { // getUUID
        int[] a = tags.get(key) instanceof int[] i && i.length == 4 ? i : new int[4];
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    public void m_128344_(String key, byte v) { tags.put(key, v); }     // putByte
    public void m_128376_(String key, short v) { tags.put(key, v); }    // putShort
    public void m_128405_(String key, int v) { tags.put(key, v); }      // putInt
    public void m_128356_(String key, long v) { tags.put(key, v); }     // putLong
    public void m_128350_(String key, float v) { tags.put(key, v); }    // putFloat
    public void m_128347_(String key, double v) { tags.put(key, v); }   // putDouble
    public void m_128359_(String key, String v) { tags.put(key, v); }   // putString
    public void m_128379_(String key, boolean v) { tags.put(key, (byte) (v ? 1 : 0)); } // putBoolean
    public void m_128362_(String key, UUID v) { // putUUID
        long m = v.getMostSignificantBits(), l = v.getLeastSignificantBits();
        tags.put(key, new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }
    /** put, for a nested compound */
    public CompoundTag m_128365_(String key, CompoundTag v) { tags.put(key, v); return v; }

    public void m_128473_(String key) { tags.remove(key); }             // remove
    public Set<String> m_128431_() { return tags.keySet(); }            // getAllKeys
    public boolean m_128456_() { return tags.isEmpty(); }               // isEmpty

    /** merge: copies the other tag's values in (nested compounds merged). */
    public CompoundTag m_128391_(CompoundTag other) {
        other.tags.forEach((k, v) -> {
            if (v instanceof CompoundTag c && tags.get(k) instanceof CompoundTag mine) mine.m_128391_(c);
            else tags.put(k, v instanceof CompoundTag c ? c.m_6426_() : v);
        });
        return this;
    }

    /** copy */
    public CompoundTag m_6426_() { return new CompoundTag().m_128391_(this); }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder("{");
        tags.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "").append(k).append(':')
                .append(v instanceof String s ? '"' + s + '"' : v instanceof int[] a ? java.util.Arrays.toString(a) : v));
        return sb.append('}').toString();
    }
}
