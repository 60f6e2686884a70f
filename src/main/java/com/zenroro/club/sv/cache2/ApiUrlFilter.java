/*
 * Keeps a fixed set of URL paths registered in the static block and remembers the last response
 * body seen for each URL. isWhitelisted matches only the path part of a URL, and a malformed URL
 * gives false. isUnchanged compares a body with the one stored under the same URL string and then
 * stores the new one. getInstance lazily creates the single instance, whose constructor creates
 * the last-value map.
 */
package com.zenroro.club.sv.cache2;

import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ApiUrlFilter {

    private static ApiUrlFilter instance = null;
    private static List<String> whitelistPaths;
    /**
     * Keyed by the exact URL string passed in, query included.
     */
    private static HashMap<String, String> lastValues;


    static {

        //白名单
        addPath("/social/friend/friendlist/v2");
    }

    private ApiUrlFilter() {
        lastValues = new HashMap<String, String>();
    }

    public static ApiUrlFilter getInstance() {
        if(instance == null)
        {
            synchronized (ApiUrlFilter.class) {
                if(instance == null)
                {
                    instance = new ApiUrlFilter();
                }
            }
        }

        return instance;
    }

    private static void addPath(String p)
    {
        // The static block calls this before any instance exists, so the list is created on first
        // use.
        if(null == whitelistPaths)
        {
            whitelistPaths = new ArrayList<String>();
        }

        whitelistPaths.add(p);
    }

    //是否在白名单中
    public boolean isWhitelisted(String url) {
        try {
            URL urlObj = new URL(url);
            return whitelistPaths.contains(urlObj.getPath());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return false;
    }

    //判断本次返回的结果与上次是否相同，并记录本次结果
    public boolean isUnchanged(String url, String content) {
        // An empty or null body is neither compared nor stored, so the previous value stays.
        if (TextUtils.isEmpty(content)) {
            return false;
        }

        String lastContent = lastValues.get(url);
        // For bodies "a", "a", "b" on one URL, the results are false, true, false.
        if (TextUtils.isEmpty(lastContent)) { //上次返回为空
            lastValues.put(url, content);
            return false;
        } else { //上次返回不为空
            lastValues.put(url, content);
            return lastContent.equals(content);
        }
    }
}
