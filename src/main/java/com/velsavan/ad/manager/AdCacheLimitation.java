package com.velsavan.ad.manager;

import java.util.AbstractMap;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/*
usage:
       if (AdCacheLimitation.getInstance().isNewCacheAvailable("partner")) {
          ...do cache...
          AdCacheLimitation.getInstance().recordAdCache("partner");
       }
 */
public class AdCacheLimitation {

    private static final AdCacheLimitation instance = new AdCacheLimitation();

    public static AdCacheLimitation getInstance() {
        return instance;
    }

    private AdCacheLimitation() {
        // At most 100 facebook caches within one hour.
        limits.put("facebook", new CacheQuota(100));
    }

    /**
     * Only partners listed here are limited; every other partner has unlimited caches.
     */
    ConcurrentHashMap<String /*partnerName*/, CacheQuota> limits = new ConcurrentHashMap<>();

    // Return false means no quota is registered or quota is full, record failed.
    // Return true means record success, cache is available.
    public boolean recordAdCache(String partnerName) {
        if (partnerName == null) return false;

        // Unregistered partners return false here, while isNewCacheAvailable returns true for
        // them.
        if (!limits.containsKey(partnerName)) return false;

        return limits.get(partnerName).tryRecord();
    }

    public boolean registerAdCacheLimit(String partnerName, int maxOnHold) {
        if (partnerName == null) return false;
        // An existing limit, including the built-in facebook one, is never replaced.
        if (limits.containsKey(partnerName)) return false;

        limits.put(partnerName, new CacheQuota(maxOnHold));

        return true;
    }

    public boolean isNewCacheAvailable(String partner) {
        // With no name or no registered quota, caching is always allowed.
        if (partner == null) return true;
        if (!limits.containsKey(partner)) return true;

        return limits.get(partner).isAvailable();
    }

    public String dump() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        for (String key : ((AbstractMap<String, CacheQuota>) limits).keySet()) {
            CacheQuota q = limits.get(key);
            sb.append(key + ":");
            sb.append(q.describe());
            sb.append("\n");
        }

        return sb.toString();
    }

    /**
     * Sliding one-hour window: at most `limit` cache timestamps may be held at once.
     */
    private class CacheQuota {
        ConcurrentLinkedQueue<Date> timestamps = new ConcurrentLinkedQueue<>();
        int limit;

        public CacheQuota(int max) {
            limit = max;
        }

        // Drops cache timestamps older than 1 hour. Synchronized, so the peek and the poll see the
        // same head while other threads evict or record.
        synchronized void evictExpired() {
            // Timestamps are added in time order, so the oldest sits at the head and eviction can
            // stop at the first unexpired one.
            while (!timestamps.isEmpty()) {
                Date oldest = timestamps.peek();
                // Integer division truncates, so an entry 3600.9 s old counts as 3600 and is kept.
                long ageInSeconds = (new Date().getTime() - oldest.getTime()) / 1000;
                if (ageInSeconds > 3600) {
                    // remove expired record
                    timestamps.poll();
                } else {
                    // no more expired
                    break;
                }
            }
        }

        public boolean isAvailable() {
            evictExpired();

            // With a limit of 100 and 100 caches in the last hour, this stays false until the
            // oldest entry is more than an hour old.
            return timestamps.size() < limit;
        }

        /**
         * Try to record a new cache.
         * @return true means recording is success, and a new cache is available.
         *         false means recording is failed, and a new cache is not available.
         */
        public synchronized boolean tryRecord() {
            // 'isAvailable' also evicts expired timestamps. Synchronized, so the check and the
            // add are one step.
            if (!isAvailable())
                return false;

            timestamps.add(new Date());

            return true;
        }

        public int getLimit() {
            return limit;
        }

        public int getCount() {
            return timestamps.size();
        }

        public String describe() {
            StringBuilder sb = new StringBuilder();
            sb.append(getCount());
            sb.append("/");
            sb.append(getLimit());
            // Also shows the oldest timestamp still held, which marks when the next slot frees up.
            if (timestamps.size() > 0) {
                sb.append(" -- ");
                sb.append(timestamps.peek().toString());
            }
            return sb.toString();
        }
    }
}
