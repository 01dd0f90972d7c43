/* Stand-in for the 360 SDK (sign-in and billing, not rebuilt). It answers by the intent's function_code:
 * sign-in (257) and switch account (258) with a fresh access token, pay (1025) unpaid.
 * Only a test's own call to setNextAnswer gives another answer, to the next call alone. */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Matrix {
	public static boolean running = false;
	public static final List<Intent> requests = new ArrayList<Intent>();
	private static String nextAnswer = null;

	public static void setNextAnswer(String answer) {
		nextAnswer = answer;
	}

	public static void init(Activity activity) {
		running = true;
	}

	public static void destroy(Context context) {
		running = false;
	}

	public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
		invokeActivity(context, intent, callback);
	}

	public static void invokeActivity(Context context, Intent intent, final IDispatcherCallback callback) {
		requests.add(intent);
		String answer = nextAnswer;
		nextAnswer = null;
		if (answer == null) {
			int code = intent.getIntExtra("function_code", 0);
			if (code == 257 || code == 258)
				answer = "{\"errno\":0,\"data\":{\"access_token\":\"" + UUID.randomUUID() + "\"}}";
			else if (code == 1025)
				answer = "{\"error_code\":-1,\"error_msg\":\"unpaid\"}";
			else
				answer = "{\"error_code\":-2,\"error_msg\":\"unknown function_code " + code + "\"}";
		}
		final String data = answer;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onFinished(data);
			}
		});
	}
}
