/*
 * Manages a local SQLite database holding login records keyed by openid, per-user friend uid lists
 * and one cached gift-list JSON record per gift type. onCreate builds all three tables in their
 * latest form, while onUpgrade replays numbered migration steps for older files. The login methods
 * copy fields between the table and the shared UserManager instance. The friend methods store uid
 * pairs under a composite key, and the GiftStore methods upsert and read the gift records used by
 * GiftRepository.
 */
package com.zenroro.club.sv.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenroro.club.sv.cache.entry.CachedGift;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.user.UserManager;

import java.util.ArrayList;
import java.util.List;

public class UserDatabaseHelper extends SQLiteOpenHelper implements GiftStore, FriendStore {
    /**
     * MAX_COCURRENCE_COUNT is passed to the superclass as the schema version, so raising it makes
     * the helper call onUpgrade on existing files.
     */
    private interface Columns {
        String UID = "uid";
        String TOKEN = "token";
        int MAX_COCURRENCE_COUNT = 4;
    }

    private interface Table {
        /**
         * _id is the primary key; saveFriends fills it with "uid_frienduid", so each pair can be
         * stored only once.
         */
        static final String FRIEND_UIDS = " create table UserFriendInfoTb (_id text PRIMARY KEY NOT NULL ," +
                "uid integer , friend_uid text);";
        /**
         * gift_type has no key constraint; saveGift keeps one row per type by updating whenever
         * getGift finds an existing row.
         */
        static final String GIFTS = "create table GiftInfoTb (gift_type integer , gift_json text," +
                "gift_json_md5 text, gift_time long);";
    }

    private interface ThirdColumns {
        public static final String OPENID = "openid";
        public static final String NICKNAME = "nickname";
        public static final String HEAD = "appface";
        public static final String SEX = "sex";
        public static final String IMEI = "imei";
        public static final String MACADDRESS = "macaddress";
    }

    private interface ThirdTable {
        /**
         * This table definition already includes the imei and macaddress columns that migration
         * step 1 adds to older files.
         */
        static final String USER_LOGIN_INFO = " create table UserLoginInfoTb( " + "uid integer," + " token text," +
                " imei text," + " macaddress text," + " openid text not null," + " nickname text," +
                " appface text ," + "sex integer);";
    }

    static {
        String[] loginColumns = {"uid", "token", "openid"};
    }

    private LogUtil logger;
    /**
     * Holds the handle passed to onCreate and stays null otherwise; close() closes it before the
     * superclass closes its own.
     */
    private SQLiteDatabase database;

    public UserDatabaseHelper(Context context) {
        super(context, "love_club.db", null, Columns.MAX_COCURRENCE_COUNT);
        logger = LogUtil.getInstance();
    }

    private void addDeviceColumns(SQLiteDatabase db) {
        // Migration step for version 1 files: adds the imei and macaddress columns to the login
        // table.
        db.execSQL("AlTER TABLE UserLoginInfoTb ADD " + ThirdColumns.IMEI + " text");
        db.execSQL("AlTER TABLE UserLoginInfoTb ADD " + ThirdColumns.MACADDRESS + " text");
    }

    private void dropThirdInfoTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + "ThirdInfoTb");
    }

    private void createFriendAndGiftTables(SQLiteDatabase db) {
        db.execSQL(Table.FRIEND_UIDS);
        db.execSQL(Table.GIFTS);
    }

    @Override
    public void close() {
        if (database != null) {
            database.close();
        }
        super.close();
    }

    /**
     * Returns null when no row matches openid. On a match it fills and returns the UserManager
     * singleton, changing the shared instance in place. Each column is read into the setter paired
     * with the getter that saveLoginInfo and updateLoginInfo write it from, so values round-trip
     * unchanged.
     */
    public UserManager findLoginInfo(String openid) {
        UserManager userManager = null;
        final SQLiteDatabase db = getReadableDatabase();
        final String sql = "select * from UserLoginInfoTb where openid= ?";
        Cursor cursor = db.rawQuery(sql, new String[]{openid});
        // Only the first matching row is read.
        if (cursor.moveToNext()) {
            int uid = cursor.getInt(cursor.getColumnIndex(Columns.UID));
            userManager = UserManager.getInstance();
            userManager.setUserId(uid);
            userManager.setRealName(cursor.getString(cursor.getColumnIndex(Columns.TOKEN)));
            userManager.setPhone(cursor.getString(cursor.getColumnIndex(ThirdColumns.OPENID)));

            userManager.setAvatarUrl(cursor.getString(cursor.getColumnIndex(ThirdColumns.NICKNAME)));
            userManager.setUid(cursor.getString(cursor.getColumnIndex(ThirdColumns.HEAD)));
            int sex = cursor.getInt(cursor.getColumnIndex(ThirdColumns.SEX));
            userManager.setGender(sex);

            userManager.setNickName(cursor.getString(cursor.getColumnIndex(ThirdColumns.IMEI)));
            userManager.setSignature(cursor.getString(cursor.getColumnIndex(ThirdColumns.MACADDRESS)));
        }
        cursor.close();
        db.close();
        return userManager;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        this.database = db;
        // A new file gets every table at the latest schema here, so onUpgrade never runs for it.
        db.execSQL(ThirdTable.USER_LOGIN_INFO);
        db.execSQL(Table.FRIEND_UIDS);
        db.execSQL(Table.GIFTS);
        logger.debug("CREATE_USER_LOGIN_TB" + ThirdTable.USER_LOGIN_INFO);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // apply every migration step between the two versions in order
        while (oldVersion < newVersion) {
            // Example: a version 2 file opened at version 4 runs case 2, which drops ThirdInfoTb,
            // then case 3, which creates the friend and gift tables; the loop stops when
            // oldVersion reaches newVersion.
            switch (oldVersion) {
                case 1:
                    addDeviceColumns(db);
                    break;
                case 2:
                    dropThirdInfoTable(db);
                    break;
                case 3:
                    createFriendAndGiftTables(db);
                    break;
            }
            oldVersion++;
        }
    }

    public void updateLoginInfo(UserManager userManager, String openid) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(Columns.UID, userManager.getUserId());
        cv.put(Columns.TOKEN, userManager.getRealName());
        cv.put(ThirdColumns.OPENID, openid);
        cv.put(ThirdColumns.NICKNAME, userManager.getAvatarUrl());
        cv.put(ThirdColumns.HEAD, userManager.getUid());
        cv.put(ThirdColumns.IMEI, userManager.getNickName());
        cv.put(ThirdColumns.MACADDRESS, userManager.getSignature());

        // Gender is written only when positive, so zero or a negative value leaves the stored sex
        // as it was; the insert path in saveLoginInfo writes it unconditionally.
        if (userManager.getGender() > 0) {
            cv.put(ThirdColumns.SEX, userManager.getGender());
        }
        // Updates every row with this openid; when none exists nothing is written, which is why
        // saveLoginInfo checks first.
        db.update("UserLoginInfoTb", cv, "openid = ?", new String[]{openid});
    }

    public void saveLoginInfo(UserManager userManager, String openid) {
        final SQLiteDatabase db = getWritableDatabase();
        // Inserts when no row has this openid, otherwise updates it, so writes through this method
        // keep a single row per openid.
        if (!hasLoginInfo(openid)) {
            ContentValues cv = new ContentValues();
            cv.put(Columns.UID, userManager.getUserId());
            cv.put(Columns.TOKEN, userManager.getRealName());
            cv.put(ThirdColumns.OPENID, openid);
            cv.put(ThirdColumns.NICKNAME, userManager.getAvatarUrl());
            cv.put(ThirdColumns.HEAD, userManager.getUid());
            cv.put(ThirdColumns.SEX, userManager.getGender());
            cv.put(ThirdColumns.IMEI, userManager.getNickName());
            cv.put(ThirdColumns.MACADDRESS, userManager.getSignature());
            db.insert("UserLoginInfoTb", null, cv);
        } else {
            updateLoginInfo(userManager, openid);
        }
        db.close();
    }

    /**
     * True when at least one login row has this openid.
     */
    public boolean hasLoginInfo(String openid) {
        boolean result = false;
        final SQLiteDatabase db = getReadableDatabase();
        final String sql = "select * from UserLoginInfoTb where openid= ?";
        Cursor cursor = db.rawQuery(sql, new String[]{openid});
        if (cursor.moveToNext()) {
            result = true;
        }
        cursor.close();
        return result;
    }

    @Override
    public CachedGift getGift(int type) {
        // Every matching row is read and the last one wins; the result is null when the type has
        // no row.
        CachedGift gift = null;
        final SQLiteDatabase db = getReadableDatabase();
        if (db != null) {
            final String sql = "select * from GiftInfoTb " + "where gift_type=?";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(type)});
            while (cursor.moveToNext()) {
                gift = new CachedGift();
                gift.setGiftType(cursor.getInt(cursor.getColumnIndex("gift_type")));
                gift.setGiftJson(cursor.getString(cursor.getColumnIndex("gift_json")));
                gift.setMd5(cursor.getString(cursor.getColumnIndex("gift_json_md5")));
                gift.setTime(cursor.getLong(cursor.getColumnIndex("gift_time")));
            }
            cursor.close();
        }
        return gift;
    }

    public void saveFriends(int uid, List<String> values) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        // Stored keys are loaded once up front so existing pairs are skipped. A friend repeated
        // inside values is not in that list, so its second insert hits the primary key, which
        // SQLiteDatabase.insert reports by returning -1 rather than throwing.
        List<String> existedValues = queryFriendColumn(uid, "_id");
        for (String friendUid : values) {
            // Example: uid 7 and friend "12" give the key "7_12".
            String fUid = uid + "_" + friendUid;
            if (!existedValues.contains(fUid)) {
                // The single ContentValues is reused; all three keys are overwritten on every
                // pass, so no value carries over between rows.
                cv.put("_id", fUid);
                cv.put("uid", uid);
                cv.put("friend_uid", friendUid);
                db.insert("UserFriendInfoTb", null, cv);
            }
        }
        db.close();
    }

    @Override
    public List<String> getFriends(int uid) {
        return queryFriendColumn(uid, "friend_uid");
    }

    /**
     * column selects which field of each row for this uid is collected, in cursor order; a user
     * with no rows gets an empty list.
     */
    private List<String> queryFriendColumn(int uid, String column) {
        final SQLiteDatabase db = getReadableDatabase();
        final String sql = "select * from UserFriendInfoTb where uid= ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(uid)});
        List<String> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            String friendUid = cursor.getString(cursor.getColumnIndex(column));
            result.add(friendUid);
        }
        cursor.close();
        return result;
    }

    @Override
    public void saveGift(CachedGift gift) {
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("gift_type", gift.getGiftType());
            contentValues.put("gift_json", gift.getGiftJson());
            contentValues.put("gift_json_md5", gift.getMd5());
            contentValues.put("gift_time", gift.getTime());
            // Upsert by gift type: the getGift lookup decides between updating the existing row
            // and inserting a new one.
            if (getGift(gift.getGiftType()) != null) {
                db.update("GiftInfoTb", contentValues, "gift_type=?", new String[]{String.valueOf(gift.getGiftType())});
            } else {
                db.insert("GiftInfoTb", null, contentValues);
            }
        }
    }
}
