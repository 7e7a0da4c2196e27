// Stand-in for the Umeng push SDK (com.umeng.message.PushAgent). There is no push service: it keeps
// the enabled state, the aliases and the registered handlers, and deliver() lets a run hand a
// message to them as the service would.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.Map;

public class PushAgent {

	private static PushAgent instance;

	private boolean enabled = false;
	private final Map<String, String> aliases = new HashMap<String, String>();
	private UmengMessageHandler messageHandler;
	private UmengNotificationClickHandler clickHandler;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void setDebugMode(boolean debug) {
	}

	public void enable() {
		enabled = true;
	}

	public void disable() {
		enabled = false;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void onAppStart() {
	}

	/** One alias per alias type. */
	public synchronized boolean addAlias(String alias, String type) throws Exception {
		aliases.put(type, alias);
		return true;
	}

	public synchronized boolean removeAlias(String alias, String type) throws Exception {
		if (alias != null && alias.equals(aliases.get(type))) {
			aliases.remove(type);
		}
		return true;
	}

	/** The alias set for type, or null. */
	public synchronized String getAlias(String type) {
		return aliases.get(type);
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		messageHandler = handler;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		clickHandler = handler;
	}

	/**
	 * The push service's part. clicked false: a message arrives, and while push is enabled the
	 * message handler's notification is shown (id 1) and returned. clicked true: the user taps that
	 * notification, and the click handler's dealWithCustomAction runs; null is returned.
	 */
	public static Notification deliver(Context context, UMessage msg, boolean clicked) {
		PushAgent agent = getInstance(context);
		if (clicked) {
			if (agent.clickHandler != null) {
				agent.clickHandler.dealWithCustomAction(context, msg);
			}
			return null;
		}
		if (!agent.enabled || agent.messageHandler == null) {
			return null;
		}
		Notification notification = agent.messageHandler.getNotification(context, msg);
		if (notification != null) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.notify(1, notification);
		}
		return notification;
	}
}
