package com.dorvalix.mlsy.qihoo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import channel.ChannelServer;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's host for the README's start command (the plain test run leaves it out): with the channel server
 * stand-in on loopback serving this machine's native library, it launches the app as the phone's launcher does,
 * starts each screen that the app starts, runs the main looper for ten seconds and prints what the screens show
 * each time a text changes. The stand-ins print what the game is told.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
	@Test
	public void run() throws Exception {
		File library = new File(System.getProperty("java.library.path"), "libtestcpp.so");
		ChannelServer server = new ChannelServer(library, 1);
		System.setProperty("server.ip", server.address());
		Application app = RuntimeEnvironment.getApplication();
		Activity screen = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null)
				screen = start(next);
			Thread.sleep(25);
		}
		server.stop();
	}

	private static Activity start(Intent intent) throws ClassNotFoundException {
		System.out.println("starting " + intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create();
		Activity screen = controller.get();
		watch(screen, screen.findViewById(android.R.id.content));
		show(screen);
		return controller.start().postCreate(null).resume().visible().get();
	}

	private static void watch(final Activity screen, View view) {
		if (view instanceof TextView) {
			((TextView) view).addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				public void afterTextChanged(Editable s) {
					show(screen);
				}
			});
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				watch(screen, ((ViewGroup) view).getChildAt(i));
		}
	}

	private static void show(Activity screen) {
		System.out.println(screen.getLocalClassName() + " shows: " + describe(screen.findViewById(android.R.id.content)));
	}

	private static String describe(View view) {
		if (view instanceof TextView)
			return "[" + ((TextView) view).getText() + "]";
		if (view instanceof ProgressBar)
			return "[" + ((ProgressBar) view).getProgress() + "%]";
		String text = "";
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				text += describe(((ViewGroup) view).getChildAt(i));
		return text;
	}
}
