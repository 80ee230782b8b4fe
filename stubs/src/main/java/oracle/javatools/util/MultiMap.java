/* Stand-in for the IDE's API, written from the callers in this project. */
package oracle.javatools.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

/** A map from a key to a collection of values. */
public class MultiMap<K, V> extends LinkedHashMap<K, Collection<V>> {
    public void addAll(K key, Collection<V> values) {
        computeIfAbsent(key, k -> new ArrayList<V>()).addAll(values);
    }
}
