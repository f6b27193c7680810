/*
 * Holds lists of values in one shared, size-limited cache, each list stamped with a caller-given
 * time. put stores a list only when no live entry exists; get returns null for entries past the
 * expiry window, which stay until replaced or evicted.
 */
package com.priviro.services.cache;

import android.util.LruCache;

import java.util.List;

public class Cache<I, V> {

    private LruCache<I, IdMap<Long, V>> mIdMap;

    /**
     * 2 h × 60 min × 60 s × 1000 ms = 7,200,000 ms.
     */
    private long CACHE_TIME = 2 * 60 * 60 * 1000;

    public static Cache mInstance = null;

    private Cache() {
        // At most 50 keys; adding a 51st drops the least recently used one.
        mIdMap = new LruCache<>(50);
    }

    public static synchronized Cache getInstance() {
        if (mInstance == null) {
            mInstance = new Cache();
        }
        return mInstance;
    }

    public void put(I idMerchant, Long timestamp, List<V> listValues) {
        IdMap<Long, V> idMap = mIdMap.get(idMerchant);

        // A still valid entry keeps its original timestamp and values
        if (idMap == null || hasExpired(idMap.key)) {
            idMap = new IdMap<>(timestamp, listValues);
            mIdMap.put(idMerchant, idMap);
        }
    }

    public List<V> get(I idMerchant) {
        IdMap<Long, V> idMap = mIdMap.get(idMerchant);

        return (idMap != null && !hasExpired(idMap.key)) ? idMap.value : null;
    }

    public void clear() {
        mIdMap.evictAll();
    }

    private boolean hasExpired(Long timestamp) {
        // Strictly greater, so an entry exactly 7,200,000 ms old is still live.
        return (System.currentTimeMillis() - timestamp) > CACHE_TIME;
    }

    private class IdMap<Long, V> {
        private Long key;
        private List<V> value;

        IdMap(Long key, List<V> value) {
            this.key = key;
            this.value = value;
        }
    }
}
