/*
 * Singleton that saves and finds login info through a UserDatabaseHelper. Only
 * getInstance(Context) assigns that helper, so put and get need it called at least once first;
 * getInstance() returns the same object without touching the helper.
 */
package com.zenroro.club.sv.login.session;

import android.content.Context;

import com.zenroro.club.sv.cache.UserDatabaseHelper;
import com.zenroro.club.sv.user.UserManager;

/**
 * 登录信息的存储类
 */
public class PrefsManager{
	private static PrefsManager instance = null;
	private UserDatabaseHelper cacheStore;


	private PrefsManager(){
	}


	public static PrefsManager getInstance(Context ctx){
		if(instance == null){
			synchronized(UserManager.class){
				if(instance == null){
					instance = new PrefsManager();
				}
			}
		}
		// Runs on every call, not only the first, so each call with a context swaps in a new
		// helper built on that context.
		instance.cacheStore = new UserDatabaseHelper(ctx);
		return instance;
	}


	public static PrefsManager getInstance(){
		if(instance == null){
			synchronized(UserManager.class){
				if(instance == null){
					instance = new PrefsManager();
				}
			}
		}
		return instance;
	}


	public void put(UserManager user, String token){
		cacheStore.saveLoginInfo(user, token);
	}


	public UserManager get(String key){
		return cacheStore.findLoginInfo(key);
	}
}
