/*
 * Stand-in for the lifecycle library's ordered observer map (its short name android.arch.a.a.a),
 * which no registry here serves: a map that keeps its entries in the order they were put.
 */
package android.arch.a.a;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class a<K, V> extends LinkedHashMap<K, V> {

    /** The number of entries. */
    public int a() {
        return size();
    }

    public boolean a(K key) {
        return containsKey(key);
    }

    /** From the newest entry to the eldest. */
    public Iterator<Map.Entry<K, V>> b() {
        final List<Map.Entry<K, V>> entries = new ArrayList<>(entrySet());
        Collections.reverse(entries);
        return entries.iterator();
    }

    /** From the eldest entry to the newest. */
    public Iterator<Map.Entry<K, V>> c() {
        return entrySet().iterator();
    }

    /** The eldest entry, null when empty. */
    public Map.Entry<K, V> d() {
        return isEmpty() ? null : entrySet().iterator().next();
    }

    /** The newest entry, null when empty. */
    public Map.Entry<K, V> e() {
        final Iterator<Map.Entry<K, V>> entries = b();
        return entries.hasNext() ? entries.next() : null;
    }
}
