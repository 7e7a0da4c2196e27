// Stand-in for the Umeng push SDK (com.umeng.message): builds the notification for a message.
package com.umeng.message;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

	/** Null means no notification is shown for the message. */
	public Notification getNotification(Context context, UMessage msg) {
		return null;
	}

	/** The app's own icon. */
	public int getSmallIconId(Context context, UMessage msg) {
		return context.getApplicationInfo().icon;
	}
}
