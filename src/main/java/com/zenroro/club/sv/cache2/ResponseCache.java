/*
 * Callers check a URL with hasPolicy and isPersistent, then use a key from buildCacheKey with
 * isExpired and getCachedContent, and store responses with saveEntry. An entry's lifetime comes
 * from the path's policy only when the entry is first created.
 */
package com.zenroro.club.sv.cache2;

import com.loopj.android.http.RequestParams;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

/**
 * Singleton in-memory cache. Policies are keyed by URL path; entries are keyed by buildCacheKey,
 * which is the URL plus the flattened parameter keys and values.
 */
public class ResponseCache {
    private static ResponseCache instance = null;
    private static HashMap<String, CachePolicy> policies;
    private static HashMap<String, CacheEntry> entries;

    static {
        // 1 * 60 * 1000 = 60000 ms, so entries for these paths last one minute.
        addPolicy("/v1-1/match/my_list_v2",1 * 60 * 1000);
        addPolicy("/feed/users/message",1 * 60 * 1000);
    }

    private ResponseCache() {
        entries = new HashMap<String, CacheEntry>();
    }

    public static ResponseCache getInstance() {
        if(instance == null)
        {
            synchronized (ResponseCache.class) {
                if(instance == null)
                {
                    instance = new ResponseCache();
                }
            }
        }

        return instance;
    }

    private static void addPolicy(String p, long d){
        addPolicy(p, d, false);
    }

    /**
     * A second call with the same path replaces the earlier policy.
     */
    private static void addPolicy(String p, long d, boolean persist)
    {
        if(null == policies)
        {
            policies = new HashMap<String, CachePolicy>();
        }

        CachePolicy policy = new CachePolicy();
        policy.durationMillis = d ;
        policy.persistent = persist;
        policies.put(p, policy);
    }

    //是否过期
    public boolean isExpired(String key) {
        CacheEntry entry = entries.get(key);
        if (entry == null) {
            return true;
        }
        // Example: saved at t=1000 with ttl 60000, the entry is fresh at t=60999 (age 59999) and
        // expired from t=61000. An entry whose path had no policy keeps ttl 0 and is always
        // expired.
        return (System.currentTimeMillis() - entry.timestamp < entry.ttl) ? false : true;
    }

    //取缓存
    public String getCachedContent(String key) {
        // Returns the content even when it has expired, so freshness has to be checked with
        // isExpired.
        CacheEntry entry = entries.get(key);
        if (entry != null) {
            return entry.content;
        }

        return null;
    }

    //是否有缓存策略
    public boolean hasPolicy(String url) {
        try {
            URL urlObj = new URL(url);
            // Only the path is matched, so host and query string do not matter.
            return policies.containsKey(urlObj.getPath());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return false;
    }

    //该路径的缓存策略是否标记为持久
    public boolean isPersistent(String url) {
        try {
            URL urlObj = new URL(url);
            CachePolicy policy = policies.get(urlObj.getPath());
            if (policy != null) {
                return policy.persistent;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return false;
    }

    //保存缓存
    public void saveEntry(String key, String path, String content) {
        // An existing entry keeps its first path and ttl. Only its timestamp and content are
        // refreshed, so a policy added later does not change its lifetime.
        CacheEntry entry = entries.get(key);
        if (null == entry) {
            entry = new CacheEntry();
            entry.key = key;
            entry.path = path;
            CachePolicy policy = policies.get(path);
            if (policy != null) {
                entry.ttl = policy.durationMillis;
            }
        }

        entry.timestamp = System.currentTimeMillis();
        entry.content = content;
        entries.put(key, entry);
    }

    public static class CacheEntry {
        private String key;
        private String path;
        private long ttl;
        private String content;
        private long timestamp;
    }

    public static class CachePolicy {
        private boolean persistent = false;
        /**
         * This default is always replaced by the duration that addPolicy passes in.
         */
        private long durationMillis = 1 * 60 * 1000;
    }

    public static String buildCacheKey(String url, RequestParams params) {
        // flattenParams already starts each pair with "#", so url "u" with x=1 gives "u##x=1". A
        // null result becomes the text "null".
        return url + "#" + ParamsSerializer.flattenParams(params);
    }
}
