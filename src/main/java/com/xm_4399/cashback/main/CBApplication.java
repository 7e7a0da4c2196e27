/*
 * Application entry point that keeps a static instance and lazily creates the shared
 * DatabaseHelper and ImageLoaderHelper. onCreate restores the API host index from preferences,
 * opens the database, then initializes the trade SDK, push handling and the crash handler in that
 * order. Push notification clicks open ActionByByActivity or MainActivity, depending on the static
 * pushToActionByBy flag, and carry the message's "url" extra.
 */
package com.xm_4399.cashback.main;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.xm_4399.cashback.common.AlibcTradeHelper;
import com.xm_4399.cashback.common.ApiUrls;
import com.xm_4399.cashback.common.CrashHandler;
import com.xm_4399.cashback.common.DatabaseHelper;
import com.xm_4399.cashback.common.ImageLoaderHelper;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.action.ActionByByActivity;

public class CBApplication extends Application {
	/**
	 * Set in onCreate, so getInstance returns null before the application has been created.
	 */
	private static CBApplication instance;
	private DatabaseHelper dataCache;
	private ImageLoaderHelper imageLoader;

	/**
	 * Read when a push is clicked to choose the target activity; true sends it to
	 * ActionByByActivity.
	 */
	public static boolean pushToActionByBy = false;

	public static CBApplication getInstance() {
		return instance;
	}

	private void initPush(Context ctx) {
		UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler() {
			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
				String url = msg.extra.get("url");
				Intent intent = new Intent();
				if (pushToActionByBy) {
					intent.setClass(context, ActionByByActivity.class);
				} else {
					intent.setClass(context, MainActivity.class);
				}
				// Needed because the handler's context may not be an Activity, and starting an
				// activity from such a context requires a new task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("extra_string_push_baichuan_url", url);
				context.startActivity(intent);
			}
		};
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.setDebugMode(false);
		mPushAgent.setNotificationClickHandler(clickHandler);
	}

	/**
	 * Created on first call and reused afterwards; onCreate calls it eagerly, so the database is
	 * opened at startup.
	 */
	public DatabaseHelper getDataCache() {
		if (dataCache == null) {
			dataCache = new DatabaseHelper(this, 7);
		}
		return dataCache;
	}

	public ImageLoaderHelper getImageLoader() {
		if (imageLoader == null) {
			imageLoader = new ImageLoaderHelper(this);
		}
		return imageLoader;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Restored before the SDK and push setup, so the stored host choice is in place from
		// startup.
		ApiUrls.currentIndex = UserPrefs.getInstance(this).getHostConfig();
		getDataCache();
		AlibcTradeHelper.initSdk(this);
		initPush(this);
		CrashHandler.getInstance();
	}
}
