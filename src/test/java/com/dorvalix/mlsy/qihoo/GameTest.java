/*
 * Robolectric tests for the game screen TestCpp and the static methods it exposes. Each test
 * starts from emptied static logs (renderer events, GL view messages, SDK requests, analytics
 * calls, toasts) and launches the screen itself. The helpers told, lastRequest and toastAfter read
 * those logs back. Wait.until runs the main looper so that callbacks the SDK posts there get
 * delivered. The SDK answers sign-in and account switch with a fresh token and pay with unpaid,
 * unless setNextAnswer overrides the next call.
 */
package com.dorvalix.mlsy.qihoo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Message;

import channel.ChannelServer;

import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.reyun.sdk.ReYun;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4-12: the game screen and the static calls that the native side makes. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	private ActivityController<TestCpp> controller;
	private TestCpp game;

	/**
	 * The logs are static, so without clearing them here one test would read events left by the
	 * test before it.
	 */
	@Before
	public void startGame() throws InterruptedException {
		MoliMainActivity.new_so_version = 0;
		Cocos2dxRenderer.events.clear();
		Cocos2dxGLSurfaceView.messages.clear();
		Matrix.requests.clear();
		ReYun.calls.clear();
		ShadowToast.reset();
	}

	private void launch() {
		// setup() runs create, start, postCreate, resume and visible, and sign-in is already under
		// way by the time it returns.
		controller = Robolectric.buildActivity(TestCpp.class).setup();
		game = controller.get();
	}

	private void signIn() throws InterruptedException {
		launch();
		// Fails the test if the SDK answer never leads to a session being told.
		assertTrue(Wait.until(() -> told("yijiesess") != null));
	}

	/** The last value that the game was told under this name. */
	private static String told(String name) {
		// Later matches overwrite earlier ones, so after the events yijiesess=a and yijiesess=b
		// the result is b. The '=' in the prefix keeps a longer name such as yijiesessX from
		// matching. The result is null if the name was never told.
		String value = null;
		for (String event : Cocos2dxRenderer.events)
			if (event.startsWith(name + "="))
				value = event.substring(name.length() + 1);
		return value;
	}

	private static Intent lastRequest() {
		return Matrix.requests.get(Matrix.requests.size() - 1);
	}

	private static String toastAfter(Runnable call) throws InterruptedException {
		// Reset first so that a toast from earlier in the test is not returned.
		ShadowToast.reset();
		call.run();
		assertTrue(Wait.until(() -> ShadowToast.getTextOfLatestToast() != null));
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void gameStartTellsTheGameAndSignsIn() throws InterruptedException {
		signIn();
		assertEquals("com/dorvalix/mlsy/qihoo/TestCpp", told("mainclass"));
		assertEquals("qihoo360_115", told("channel"));
		assertTrue(Matrix.running);
		assertEquals(Arrays.asList("initWithKeyAndChannelId", "qihoo360_115"), ReYun.calls.get(0));
		// 257 is the sign-in function code, which the SDK answers with a fresh access token.
		assertEquals(257, lastRequest().getIntExtra("function_code", 0));
		assertEquals(TestCpp.gameId, told("yijieapp"));
		assertEquals("qihoo360_115", told("yijiesdk"));
		assertFalse(told("yijiesess").isEmpty());
	}

	@Test
	public void signInWithoutTokenShowsTheToast() throws InterruptedException {
		// An answer with errno 0 but no access_token in its data must stop sign-in before any
		// session is told.
		Matrix.setNextAnswer("{\"errno\":0,\"data\":{}}");
		assertEquals("get access_token failed!", toastAfter(this::launch));
		assertNull(told("yijiesess"));
	}

	@Test
	public void switchAccountTellsTheNewSession() throws InterruptedException {
		signIn();
		String first = told("yijiesess");
		TestCpp.switchAccount();
		assertTrue(Wait.until(() -> told("switchAccount") != null));
		// 258 is the switch-account code, and each answer carries a new random UUID as its token,
		// so the session told must change.
		assertEquals(258, lastRequest().getIntExtra("function_code", 0));
		assertNotEquals(first, told("yijiesess"));
	}

	@Test
	public void payBuildsTheOrderAndTellsTheGame() throws InterruptedException {
		launch();
		TestCpp.setpayurl("http://127.0.0.1/notify");
		// The default pay answer is error_code -1 with error_msg unpaid, and the toast shows these
		// as its two arguments.
		String toast = toastAfter(() -> TestCpp.pay1("宝石", "60宝石", 6, "gem60", 1));
		Intent order = lastRequest();
		assertEquals(1025, order.getIntExtra("function_code", 0));
		assertEquals("6", order.getStringExtra("amount"));
		assertEquals("宝石", order.getStringExtra("product_name"));
		assertEquals("gem60", order.getStringExtra("product_id"));
		assertEquals("http://127.0.0.1/notify", order.getStringExtra("notify_uri"));
		assertEquals("TestCpp", order.getStringExtra("app_name"));
		assertEquals(32, order.getStringExtra("app_order_id").length());
		assertEquals(game.getString(R.string.pay_callback_toast, -1, "unpaid"), toast);
		Message unpaid = Cocos2dxGLSurfaceView.messages.get(0);
		// The unpaid answer still posts message 100 to the GL view, with arg2 0, but tells the
		// game no order number.
		assertEquals(100, unpaid.what);
		assertEquals(0, unpaid.arg2);
		assertNull(told("yijieOrderNo"));

		// error_code 0 is the success answer: arg2 becomes 1 and yijieOrderNo equals the
		// app_order_id just sent.
		Matrix.setNextAnswer("{\"error_code\":0}");
		TestCpp.pay1("宝石", "60宝石", 6, "gem60", 1);
		assertTrue(Wait.until(() -> Cocos2dxGLSurfaceView.messages.size() == 2));
		assertEquals(1, Cocos2dxGLSurfaceView.messages.get(1).arg2);
		assertEquals(lastRequest().getStringExtra("app_order_id"), told("yijieOrderNo"));
	}

	@Test
	public void payErrorsShowTheirToasts() throws InterruptedException {
		launch();
		// Each of these answers ends in its own toast and, unlike the pay answers above, posts no
		// message to the GL view.
		Matrix.setNextAnswer("{\"error_code\":4010201}");
		assertEquals(game.getString(R.string.access_token_invalid), toastAfter(() -> TestCpp.pay1("a", "b", 1, "c", 1)));
		Matrix.setNextAnswer("{\"error_code\":4009911}");
		assertEquals("QT已失效，请重新登录", toastAfter(() -> TestCpp.pay1("a", "b", 1, "c", 1)));
		Matrix.setNextAnswer("not json");
		assertEquals(game.getString(R.string.data_format_error), toastAfter(() -> TestCpp.pay1("a", "b", 1, "c", 1)));
		assertTrue(Cocos2dxGLSurfaceView.messages.isEmpty());
	}

	@Test
	public void newerClientIsDownloadedAndInstalled() throws Exception {
		launch();
		File apk = new File(game.getCacheDir(), "game.apk");
		// 5000 bytes of value 7, served over HTTP and later compared with the file the installer
		// is given.
		byte[] content = new byte[5000];
		Arrays.fill(content, (byte) 7);
		Files.write(apk.toPath(), content);
		ChannelServer server = new ChannelServer(apk, 0);
		try {
			// Server version 4 is above the installed 3, and checkUpdate is expected to return 3,
			// the same value getapkver returns.
			assertEquals(3, TestCpp.checkUpdate(0, "http://" + server.address() + "/game.apk", 4));
			assertTrue(Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
			AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(game.getString(R.string.soft_update_title), shadowOf(notice).getTitle());
			assertEquals(game.getString(R.string.soft_update_later), notice.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
			notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

			Intent[] install = new Intent[1];
			// The install intent is started only after the download finishes, so waiting for it
			// also waits for the whole copy.
			assertTrue(Wait.until(() -> (install[0] = shadowOf(game).getNextStartedActivity()) != null));
			AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(game.getString(R.string.soft_updating), shadowOf(download).getTitle());
			assertFalse(download.isShowing());
			assertEquals(Intent.ACTION_VIEW, install[0].getAction());
			assertEquals("application/vnd.android.package-archive", install[0].getType());
			// The installer's file must hold exactly the served bytes, so a short or altered
			// download fails here.
			assertArrayEquals(content, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
		} finally {
			server.stop();
		}
	}

	@Test
	public void notNewerClientShowsTheToastAndForcedUpdateHasNoLater() throws InterruptedException {
		launch();
		// Server version 3 equals the installed version, so only the no-update toast appears and
		// no dialog is shown.
		assertEquals(game.getString(R.string.soft_update_no), toastAfter(() -> TestCpp.checkUpdate(0, "http://127.0.0.1/a.apk", 3)));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(3, TestCpp.getapkver());

		TestCpp.checkUpdate(1, "http://127.0.0.1/a.apk", 4);
		assertTrue(Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		// A forced update sets no negative button, and AlertDialog leaves a button without text
		// GONE.
		assertEquals(android.view.View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void wifiStateIsReturnedAndTold() {
		launch();
		((WifiManager) game.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		assertEquals(WifiManager.WIFI_STATE_DISABLED, TestCpp.getWifiForUpdata());
		assertEquals(String.valueOf(WifiManager.WIFI_STATE_DISABLED), told("wifiupdate"));
	}

	@Test
	public void analyticsGetTheMappedValues() {
		launch();
		ReYun.calls.clear();
		for (int gender = 0; gender <= 3; gender++)
			TestCpp.registerGame("acc", "qihoo", gender, 20, "s1");
		TestCpp.setReyunEvent("shop", "剑", "2");
		TestCpp.setReyunEvent("PETCAR_GET", "卡", "3");
		TestCpp.setReyunEvent("petcar_expend", "卡", "4");
		TestCpp.setReyunEvent("login", "活动", "5");
		for (int i = 0; i <= 2; i++)
			TestCpp.setQuest("q", i, i, 1);
		// The int amount 2 reaches the analytics call widened to the long 2L.
		TestCpp.setEconomy_byself("药", 2, 1.5f, 3);

		List<List<Object>> calls = ReYun.calls;
		assertEquals(ReYun.Gender.UNKNOWN, calls.get(0).get(3));
		assertEquals(ReYun.Gender.M, calls.get(1).get(3));
		assertEquals(ReYun.Gender.F, calls.get(2).get(3));
		assertEquals(ReYun.Gender.O, calls.get(3).get(3));
		assertEquals(Map.of("ShangPin_MingCheng", "剑", "ShangPin_ShuLiang", "2"), calls.get(4).get(2));
		assertEquals(Map.of("KaPian_MingCheng", "卡", "HuoDe_ShuLiang", "3"), calls.get(5).get(2));
		assertEquals(Map.of("KaPian_MingCheng", "卡", "XiaoHao_ShuLiang", "4"), calls.get(6).get(2));
		assertEquals(Map.of("TuJing", "活动", "ShuLiang", "5"), calls.get(7).get(2));
		assertEquals(Arrays.asList("setQuest", "q", ReYun.QuestStatus.a, "new", 1), calls.get(8));
		assertEquals(Arrays.asList("setQuest", "q", ReYun.QuestStatus.c, "main", 1), calls.get(9));
		assertEquals(Arrays.asList("setQuest", "q", ReYun.QuestStatus.f, "branch", 1), calls.get(10));
		assertEquals(Arrays.asList("setEconomy", "药", 2L, 1.5f, 3), calls.get(11));
	}

	@Test
	public void comingBackFromTheBackgroundStartsTheHeartbeat() {
		launch();
		controller.pause().resume();
		// A pause followed by a resume is not a return from the background; only resuming after
		// stop and restart starts the heartbeat.
		assertFalse(ReYun.calls.contains(Arrays.asList("startHeartBeat")));
		controller.pause().stop().restart().start().resume();
		assertTrue(ReYun.calls.contains(Arrays.asList("startHeartBeat")));
	}

	@Test
	public void foldersAreMadeAndLinksOpened() {
		launch();
		File folder = new File(game.getCacheDir(), "res/update");
		// 0 is the success result, and the missing parent folder res is created along with update.
		assertEquals(0, TestCpp.CreateDictionary(folder.getPath()));
		assertTrue(folder.isDirectory());
		TestCpp.openURL("http://127.0.0.1/news");
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/news", view.getDataString());
	}

	@Test
	public void gameExitClosesTheScreenAndEndsTheSdk() {
		launch();
		TestCpp.onGameExit1();
		assertTrue(game.isFinishing());
		// The SDK's end is checked only after the screen is destroyed.
		controller.pause().stop().destroy();
		assertFalse(Matrix.running);
	}
}
