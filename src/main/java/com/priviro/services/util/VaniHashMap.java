package com.priviro.services.util;

import java.util.HashMap;

/** A HashMap that holds no null values: putting null leaves the key out, as the API's parameters need. */
public class VaniHashMap<K, V> extends HashMap<K, V> {

    @Override
    public V put(K key, V value) {
        if (value == null) {
            return remove(key);
        }
        return super.put(key, value);
    }
}
