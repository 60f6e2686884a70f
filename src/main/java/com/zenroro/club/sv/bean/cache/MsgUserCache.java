/*
 * Caches several server-sent user-id lists and answers per-id membership questions against them.
 * setList and setUp also build hash maps beside their lists, so isFriend and isUp do map lookups,
 * while isNoPush scans its list and getRemarkName walks the remark entries. setData copies another
 * cache's values into this one unless the stored md5 ends with the incoming md5. clear passes null
 * to each of the five setters.
 */
package com.zenroro.club.sv.bean.cache;

import com.zenroro.club.sv.bean.http.MyMatchFriendsResponse;

import java.util.HashMap;
import java.util.List;

public class MsgUserCache {

    private List<String> list;
    /**
     * 不推送人员
     */
    private List<String> nopush;
    /**
     * Entries that pair a uid with a name, searched in order by getRemarkName.
     */
    List<MyMatchFriendsResponse.RemarkNameBean> remarkname;
    private List<String> up;
    private String md5;
    /**
     * Maps each id in list to 1 for lookups by isFriend; only setList creates it, and only for a
     * non-empty list.
     */
    private HashMap<String, Integer> mListHashMap;
    /**
     * Maps each id in up to 1 for isUp; only setUp creates it, and only for a non-empty list.
     */
    private HashMap<String, Integer> mUpHashMap;

    public void clear() {
        setList(null);
        setNopush(null);
        setRemarkname(null);
        setUp(null);
        setMd5(null);
    }


    public List<String> getList() {
        return list;
    }

    public String getMd5() {
        return md5;
    }

    public List<String> getNopush() {
        return nopush;
    }

    /**
     * Returns the name of the first entry whose uid equals the argument, or null when uid is null,
     * the remark list is null or no entry matches.
     */
    public String getRemarkName(String uid) {
        if (uid != null && remarkname != null) {
            for (MyMatchFriendsResponse.RemarkNameBean remarkNameBean : remarkname) {
                if (remarkNameBean.getUid().equals(uid)) {
                    return remarkNameBean.getName();
                }
            }
        }
        return null;
    }

    public List<MyMatchFriendsResponse.RemarkNameBean> getRemarkname() {
        return remarkname;
    }

    public List<String> getUp() {
        return up;
    }

    /**
     * Checks that list is non-null and non-empty before reading mListHashMap, because that map
     * exists only after setList has been given a non-empty list.
     */
    public boolean isFriend(String uid) {
        if (uid != null && list != null && list.size() > 0) {
            if (mListHashMap.get(uid) != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * Unlike isFriend and isUp, this scans the list with contains, so the cost grows with the size
     * of nopush.
     */
    public boolean isNoPush(String uid) {
        if (uid != null && nopush != null && nopush.size() > 0) {
            if (nopush.contains(uid)) {
                return true;
            }
        }
        return false;
    }

    public boolean isUp(String uid) {
        if (uid != null && up != null && up.size() > 0) {
            if (mUpHashMap.get(uid) != null) {
                return true;
            }
        }
        return false;
    }

    public void setData(MsgUserCache cache) {
        // Example: with stored md5 "x1y2" and incoming "y2", endsWith holds and nothing is copied;
        // with either md5 null, all five values are replaced.
        if (md5 == null || cache.getMd5() == null || !md5.endsWith(cache.getMd5())) {
            setList(cache.getList());
            setNopush(cache.getNopush());
            setRemarkname(cache.getRemarkname());
            setUp(cache.getUp());
            setMd5(cache.getMd5());
        }
    }

    public void setList(List<String> list) {
        this.list = list;
        // A null or empty list stores the list but leaves any earlier map in place.
        if (list != null && list.size() != 0) {
            mListHashMap = new HashMap<>();
            for (String key : list) {
                mListHashMap.put(key, 1);
            }
        }
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setNopush(List<String> nopush) {
        this.nopush = nopush;
    }

    public void setRemarkname(List<MyMatchFriendsResponse.RemarkNameBean> remarkname) {
        this.remarkname = remarkname;
    }

    public void setUp(List<String> up) {
        this.up = up;
        if (up != null && up.size() != 0) {
            mUpHashMap = new HashMap<>();
            for (String key : up) {
                mUpHashMap.put(key, 1);
            }
        }
    }
}
