/*
 * Robolectric tests for the launcher screen MoliMainActivity, run against a local HTTP channel
 * server. Each test resets the launcher's static version and md5 fields to what a fresh process
 * would have. It puts library bytes in the cache folder for serve to publish and launches the
 * screen. waitForStart then runs the main looper until the launcher starts TestCpp. The assertions
 * read back the files the launcher leaves in its private libs folder and in sojsonfile.
 */
package com.dorvalix.mlsy.qihoo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import channel.ChannelServer;

import java.io.File;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Jobs 1-3: the launcher asks the channel server, updates the native library and starts the game. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The launcher's private library folder; the tests place and read libtestcpp.so and its _old
	 * and _new copies here.
	 */
	private final File libs = app.getDir("libs", Context.MODE_PRIVATE);
	private final byte[] library = "new library".getBytes();
	private File served;
	private ChannelServer server;

	@Before
	public void newProcess() throws Exception {
		MoliMainActivity.so_version = 0;
		MoliMainActivity.new_so_version = 0;
		MoliMainActivity.sourl = null;
		MoliMainActivity.somd5 = null;
		MoliMainActivity.new_so_md5 = null;
		MoliMainActivity.md5ok = true;
		served = new File(app.getCacheDir(), "libtestcpp.so");
		Files.write(served.toPath(), library);
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
	}

	private void serve(File file, int soversion) throws Exception {
		server = new ChannelServer(file, soversion);
		// The launcher takes the channel server's host:port from this system property.
		System.setProperty("server.ip", server.address());
	}

	private MoliMainActivity launch() {
		ActivityController<MoliMainActivity> controller = Robolectric.buildActivity(MoliMainActivity.class).create();
		assertEquals("获取服务器信息....", text(controller.get()));
		return controller.start().resume().visible().get();
	}

	private static String text(MoliMainActivity activity) {
		return ((TextView) activity.findViewById(R.id.textView1)).getText().toString();
	}

	private Intent waitForStart(MoliMainActivity activity) throws InterruptedException {
		Intent[] started = new Intent[1];
		// Each poll also captures the started intent, so the loop ends at the first screen
		// started.
		Wait.until(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(TestCpp.class.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	private static String md5(byte[] data) throws Exception {
		// %032x keeps leading zeros, so a digest that starts with a zero byte still gives 32
		// lowercase hex digits; BigInteger(1, …) reads the digest as unsigned.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
	}

	@Test
	public void newerLibraryIsDownloadedCheckedKeptAndTheGameStarts() throws Exception {
		byte[] previous = "previous library".getBytes();
		// An older library already in place must end up renamed to libtestcpp_old.so.
		Files.write(new File(libs, "libtestcpp.so").toPath(), previous);
		// the library that the game loads: this machine's build of the stand-in
		Files.copy(new File(System.getProperty("java.library.path"), "libtestcpp.so").toPath(), served.toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		byte[] built = Files.readAllBytes(served.toPath());
		serve(served, 2);
		MoliMainActivity launcher = launch();

		Intent game = waitForStart(launcher);
		// The getchannel query must carry the channel id and apkver 3.
		assertEquals("id=qihoo360_115&apkver=3", server.lastQuery.replace("operation=getchannel&", ""));
		assertTrue(launcher.isFinishing());
		assertEquals(100, launcher.progressHorizontal.getProgress());
		assertArrayEquals(built, Files.readAllBytes(new File(libs, "libtestcpp.so").toPath()));
		assertArrayEquals(previous, Files.readAllBytes(new File(libs, "libtestcpp_old.so").toPath()));
		// The downloaded copy under the _new name must not remain once the library is kept.
		assertFalse(new File(libs, "libtestcpp_new.so").exists());
		JSONObject saved = new JSONObject(new String(Files.readAllBytes(new File(app.getFilesDir(), "sojsonfile").toPath())));
		// sojsonfile records the server's version 2 and the kept file's md5, the same record the
		// up-to-date test writes by hand.
		assertEquals(2, saved.getInt("version"));
		assertEquals(md5(built), saved.getString("md5"));

		// the game screen loads the downloaded library
		ActivityController<TestCpp> controller = Robolectric.buildActivity(TestCpp.class, game).setup();
		assertEquals(new File(libs, "libtestcpp.so").getAbsolutePath(), MoliMainActivity.sofilepath);
		controller.pause().stop().destroy();
	}

	/**
	 * A matching version and md5 in sojsonfile, together with a local file that has that md5, mean
	 * no download: the text reports the library is up to date and so_version takes 2.
	 */
	@Test
	public void upToDateLibraryStartsTheGameAtOnce() throws Exception {
		Files.write(new File(libs, "libtestcpp.so").toPath(), library);
		Files.write(new File(app.getFilesDir(), "sojsonfile").toPath(),
				("{\"version\":2,\"md5\":\"" + md5(library) + "\"}").getBytes());
		serve(served, 2);
		MoliMainActivity launcher = launch();

		waitForStart(launcher);
		assertEquals("最新版本，不需要更新....", text(launcher));
		assertEquals(2, MoliMainActivity.so_version);
	}

	@Test
	public void localLibraryWithAnotherMd5IsReplaced() throws Exception {
		// The recorded version and md5 are the same as above, but the local bytes differ, so the
		// library is downloaded again.
		Files.write(new File(libs, "libtestcpp.so").toPath(), "damaged".getBytes());
		Files.write(new File(app.getFilesDir(), "sojsonfile").toPath(),
				("{\"version\":2,\"md5\":\"" + md5(library) + "\"}").getBytes());
		serve(served, 2);
		MoliMainActivity launcher = launch();

		waitForStart(launcher);
		assertArrayEquals(library, Files.readAllBytes(new File(libs, "libtestcpp.so").toPath()));
	}

	@Test
	public void downloadWithAnotherMd5IsDeletedAndTheGameStarts() throws Exception {
		serve(served, 2);
		// The server computed its md5 when it was created, so rewriting the file now makes the
		// downloaded bytes miss that md5.
		Files.write(served.toPath(), "changed on the way".getBytes());
		MoliMainActivity launcher = launch();

		Intent game = waitForStart(launcher);
		assertEquals("资源文件验证不匹配，尝试启动游戏中....", text(launcher));
		assertFalse(new File(libs, "libtestcpp_new.so").exists());
		assertFalse(new File(app.getFilesDir(), "sojsonfile").exists());
		// no library was kept: the game screen loads the bundled one
		Robolectric.buildActivity(TestCpp.class, game).setup();
	}

	@Test
	public void unreachableServerStillStartsTheGame() throws Exception {
		// Binding port 0 takes a free port, and closing it right after makes connections to it
		// fail, so the launcher gets no answer.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		System.setProperty("server.ip", "127.0.0.1:" + closed.getLocalPort());
		closed.close();
		waitForStart(launch());
	}

	@Test
	public void answerWithoutSourlCannotUpdate() throws Exception {
		// Without a file, the answer has only soversion and no url to download from.
		serve(null, 2);
		MoliMainActivity launcher = launch();

		assertTrue(Wait.until(() -> text(launcher).equals("资源文件下载地址错误，无法更新....")));
		// Without a url the launcher stops at the error text and starts no game.
		assertNull(shadowOf(launcher).getNextStartedActivity());
	}
}
