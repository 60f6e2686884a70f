/*
 * Process-wide holder, reached through getInstance, for the logged-in user's profile, settings and
 * friend-related lists. Profile fields are plain in-memory values set by callers. Friend, top
 * ("up"), no-push and remark-name lists live in a MsgUserCache that the methods read and update.
 * updateCache replaces the cache data and saves the friend list to the database off the main
 * thread. reset clears most profile fields and calls clear on the cache.
 */
package com.zenroro.club.sv.user;

import com.zenroro.club.sv.bean.cache.MsgUserCache;
import com.zenroro.club.sv.bean.http.MyMatchFriendsResponse;
import com.zenroro.club.sv.bean.http.pay.InitCfgResponse;
import com.zenroro.club.sv.bean.pay.PayMode;
import com.zenroro.club.sv.cache.UserDatabaseHelper;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.common.utils.SpUtil;
import com.zenroro.club.sv.jump.LocationUpdater;
import com.zenroro.club.chat.tips.NimSessionHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class UserManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile UserManager instance = null;
    private int userId;
    private String uid;
    private String nickName;
    private String realName;
    private String phone;
    private String roomId;
    private String avatarUrl;
    private boolean isHidden;
    private String signature;
    private boolean isLoggedIn;
    private int level;

    private int sortType;
    private boolean isNoticeEnabled;
    private boolean isMuted;
    private List<PayMode> payModes;

    private boolean isCertified;
    private int gender;
    private String city;
    private int rank;
    private String rankH5Url;
    /**
     * Read by the mission invite (1 shows the invite's tips first); no reply of the backend carries it.
     */
    private int status;

    /**
     * The "file_settings" preferences are opened when the singleton is built. getSelectedPayMode
     * reads the saved pay mode id from them.
     */
    private SpUtil prefs = SpUtil.of(NimSessionHelper.getAppContext(), "file_settings");
    private LocationUpdater sessionStore = new LocationUpdater();
    private MsgUserCache msgUserCache = new MsgUserCache();

    private List<InitCfgResponse.LiveTab> liveTabs;


    /**
     * Built with the app context at construction. Only updateCache uses it.
     */
    private UserDatabaseHelper msgUserDao = new UserDatabaseHelper(NimSessionHelper.getAppContext());

    private UserManager() {
    }

    public static UserManager getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that passed the outer check together from each creating an instance.
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    public void reset() {
        // Works through instance, which is this object, since the method can only be called on the
        // instance. uid, roomId, avatarUrl, gender, city, rankH5Url, status and liveTabs are not
        // reset.
        instance.setUserId(0);
        instance.setRealName("");
        instance.setPhone("");
        instance.setLegacyType(0);
        instance.setNickName("");
        instance.setSignature("");
        instance.setLoggedIn(false);
        instance.setLevel(0);
        instance.setPayModes(null);
        instance.setMuted(false);
        instance.setLegacyFlag(false);
        instance.setNoticeEnabled(false);
        instance.setSortType(0);
        instance.setCertified(false);
        instance.setHidden(false);
        instance.setRank(0);

        msgUserCache.clear();
    }

    public void setFriendList(List<String> uids) {
        msgUserCache.setList(uids);
    }

    public boolean isFriend(String uid) {
        return msgUserCache.isFriend(uid);
    }

    public boolean isNoPush(String uid) {
        return msgUserCache.isNoPush(uid);
    }

    public boolean isSelf(String uid) {
        // Compares against userId as decimal text, so userId 1024 matches "1024". A null uid gives
        // false. After reset, userId 0 matches "0".
        return uid != null && uid.equals(userId + "");
    }

    public boolean isUp(String uid) {
        return msgUserCache.isUp(uid);
    }

    public void addUp(String uid) {
        // Starts a new list when the cache has none. Duplicates are not checked, so adding the
        // same uid twice stores it twice.
        List<String> ups = msgUserCache.getUp() == null ? new ArrayList<String>() : msgUserCache.getUp();
        ups.add(uid);
        msgUserCache.setUp(ups);
    }

    public void removeUp(String uid) {
        if (isUp(uid)) {
            // String argument, so List.remove(Object) removes only the first occurrence of the
            // uid.
            msgUserCache.getUp().remove(uid);
            msgUserCache.setUp(msgUserCache.getUp());
        }
    }

    public List<InitCfgResponse.LiveTab> getLiveTabs() {
        return liveTabs;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getPhone() {
        return this.phone;
    }

    public List<PayMode> getPayModes() {
        return payModes;
    }

    public int getRank() {
        return rank;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public SpUtil getPrefs() {
        return prefs;
    }

    public String getRealName() {
        return this.realName;
    }

    public int getUserId() {
        return this.userId;
    }

    public LocationUpdater getSessionStore() {
        return sessionStore;
    }

    public boolean isLoggedIn() {
        return this.isLoggedIn;
    }

    public boolean isNoticeEnabled() {
        return isNoticeEnabled;
    }

    public boolean isMuted() {
        return isMuted;
    }

    public boolean isCertified() {
        return isCertified;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public String getRemarkName(String userid) {
        return msgUserCache.getRemarkName(userid);
    }

    public void setPayModes(List<PayMode> payModes) {
        this.payModes = payModes;
    }

    public void setUpList(List<String> ups) {
        msgUserCache.setUp(ups);
    }

    public void setNoPushList(List<String> nopush) {
        msgUserCache.setNopush(nopush);
    }

    public PayMode getSelectedPayMode() {
        // Goes through getInstance, which returns this same object.
        List<PayMode> payModes = UserManager.getInstance().getPayModes();
        if (payModes != null && payModes.size() > 0) {
            PayMode payNormalMode = payModes.get(0);
            // The saved id defaults to the first mode's id, and the cast needs the stored value to
            // be an Integer. With modes [1, 3], a saved 3 returns the second mode, and a saved 7
            // finds no match and returns the first.
            int savePayModeId = (Integer) UserManager.getInstance().getPrefs().get("pay_mode_save", payNormalMode.getId());
            for (PayMode payMode : payModes) {
                if (payMode.getId() == savePayModeId) {
                    return payMode;
                }
            }
            return payNormalMode;
        } else {
            // Returns null when the pay modes are null or empty.
            return null;
        }
    }

    public int getSortType() {
        return sortType;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSignature() {
        return signature;
    }

    public String getCity() {
        return city;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getGender() {
        return gender;
    }

    /**
     * Does not return the uid field written by setUid.
     */
    public String getUid() {
        // The own id (userId) as text.
        return String.valueOf(userId);
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setHidden(boolean hidden) {
        this.isHidden = hidden;
    }

    public String getNickName() {
        return this.nickName;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public void setNoticeEnabled(boolean noticeEnabled) {
        isNoticeEnabled = noticeEnabled;
    }

    public void setMuted(boolean muted) {
        isMuted = muted;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setCertified(boolean certified) {
        isCertified = certified;
    }

    public void updateCache(MsgUserCache model) {
        // The in-memory cache is updated right away. The database write happens later on an io
        // thread and uses the userId current at that time.
        msgUserCache.setData(model);

        Observable.create((ObservableOnSubscribe<String>) emitter -> {
            // A null or empty friend list skips the write but still completes.
            if (model.getList() != null && model.getList().size() > 0) {
                msgUserDao.saveFriends(userId, model.getList());
            }
            // The emitter sends no items, so onNext never runs. An exception thrown by saveFriends
            // reaches onError instead of onComplete.
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {

                    // The Disposable is not kept, so the write cannot be cancelled once started.
                    @Override public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(String value) {

                    }

                    // Write errors and completion are both logged.
                    @Override
                    public void onError(Throwable e) {
                        LogUtil.getInstance().error("insert db failed: " + e);
                    }

                    @Override
                    public void onComplete() {
                        // A successful write is logged at error level.
                        LogUtil.getInstance().error("insert db success !! ");
                    }
                });
    }

    // Currently no-op.
    public void setLegacyMode(int value) {
    }

    // Currently no-op.
    public void setLegacyType(int value) {
    }

    // Currently no-op.
    public void setLegacyFlag(boolean enabled) {
    }

    public void addFriend(String userid) {
        // Requires the cache to hold a friend list already, for example after setFriendList or
        // updateCache; a null list makes this throw NullPointerException. Duplicates are not
        // checked.
        msgUserCache.getList().add(userid);
    }

    public void setRemarkName(String userid, String name) {
        List<MyMatchFriendsResponse.RemarkNameBean> remarks = msgUserCache.getRemarkname();
        if (null == remarks) {
            remarks = new ArrayList<>();
        }

        boolean isHave = false;
        for (MyMatchFriendsResponse.RemarkNameBean remarkNameBean : remarks) {
            // Matches on uid and stops at the first match.
            if (remarkNameBean.getUid().equals(userid)) {
                isHave = true;
                // A rename edits the matching bean in place and does not call setRemarkname.
                remarkNameBean.setName(name);
                break;
            }
        }

        if (!isHave) {
            MyMatchFriendsResponse.RemarkNameBean remarkNameBean = new MyMatchFriendsResponse.RemarkNameBean();
            remarkNameBean.setUid(userid);
            remarkNameBean.setName(name);
            remarks.add(remarkNameBean);

            // Only a new entry leads to setRemarkname. This is also how a list created above, when
            // the cache had none, gets stored.
            msgUserCache.setRemarkname(remarks);
        }
    }

    public void setLiveTabs(List<InitCfgResponse.LiveTab> liveTabs) {
        this.liveTabs = liveTabs;
    }

    public int getStatus() {
        return status;
    }

    public void setRankH5Url(String rankH5Url) {
        this.rankH5Url = rankH5Url;
    }

    public String getRankH5Url() {
        return rankH5Url;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.isLoggedIn = loggedIn;
    }
}
