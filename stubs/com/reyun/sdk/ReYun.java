/* Stand-in for ReYun analytics (not rebuilt): keeps each call and what it was given, in calls.
 * isAppOnForeground answers from the app's started activities. */
package com.reyun.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each SDK call is stored in calls as a list whose first element is the method name, followed by
 * its arguments. The started set fills only after initWithKeyAndChannelId registers lifecycle
 * callbacks, so isAppOnForeground gives false until then and while no activity sits between
 * started and stopped.
 */
public class ReYun {
	public enum Gender { UNKNOWN, M, F, O }

	public enum QuestStatus { a, c, f }

	public static final List<List<Object>> calls = new ArrayList<List<Object>>();
	private static final Set<Activity> started = new HashSet<Activity>();

	private static void keep(Object... call) {
		calls.add(Arrays.asList(call));
	}

	public static void initWithKeyAndChannelId(Context context, String channelId) {
		keep("initWithKeyAndChannelId", channelId);
		started.clear();
		((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(
				new Application.ActivityLifecycleCallbacks() {
					public void onActivityStarted(Activity activity) { started.add(activity); }
					public void onActivityStopped(Activity activity) { started.remove(activity); }
					public void onActivityCreated(Activity activity, Bundle state) {}
					public void onActivityResumed(Activity activity) {}
					public void onActivityPaused(Activity activity) {}
					public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
					public void onActivityDestroyed(Activity activity) {}
				});
	}

	public static boolean isAppOnForeground() {
		return !started.isEmpty();
	}

	public static void startHeartBeat(Context context) {
		keep("startHeartBeat");
	}

	public static void setRegisterWithAccountID(String accountId, String contentType, Gender gender, int age, String server) {
		keep("setRegisterWithAccountID", accountId, contentType, gender, age, server);
	}

	public static void setLoginWithAccountID(String accountId, int level, String serverId) {
		keep("setLoginWithAccountID", accountId, level, serverId);
	}

	public static void setEvent(String eventId, Map<String, String> eventDict) {
		keep("setEvent", eventId, eventDict);
	}

	public static void setPayment(String transactionId, String channel, String currency, float paymentAmount,
			float virtualCoinAmount, String virtualCoinName, int count, int level) {
		keep("setPayment", transactionId, channel, currency, paymentAmount, virtualCoinAmount, virtualCoinName, count, level);
	}

	public static void setEconomy(String name, long type, float amount, int vAmount) {
		keep("setEconomy", name, type, amount, vAmount);
	}

	public static void setQuest(String questId, QuestStatus status, String questType, int level) {
		keep("setQuest", questId, status, questType, level);
	}
}
