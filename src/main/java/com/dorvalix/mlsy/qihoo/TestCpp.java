/*
 * Runs the Cocos2d-x game activity and connects its native code to the Matrix game-center SDK for
 * login, account switching and payment, and to ReYun analytics. onCreate loads the native library,
 * stores this activity in the static instance that every static entry point dereferences, creates
 * UpdateMgr, initialises Matrix, schedules a login and reports channel values to the renderer
 * through handleOnMyEvent. Static methods called from native code forward to instance; update
 * checks and payments reach the main looper by building a Handler and having a short-lived thread
 * send it one message. SDK results return to native code as named renderer events or as messages
 * on Cocos2dxGLSurfaceView.sHandler.
 */
package com.dorvalix.mlsy.qihoo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.reyun.sdk.ReYun;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class TestCpp extends Cocos2dxActivity{
	public static UpdateMgr manager;
	static TestCpp instance = null;

	/**
	 * Becomes the notify URI of every order built in getQihooPay; setpayurl only affects orders
	 * built after it is called.
	 */
	public static String payurl = "http://203.0.113.57/game_user/game/server/api/payqihoo.php";
	public static void setpayurl(String purl)
	{
		payurl =purl;
	}

	// -----------------------------------------------------------------------------------------------------------

	private Intent getSwitchAccountIntent(boolean isLandScape) {
		// doSdkSwitchAccount hands this intent to Matrix.invokeActivity, and the SDK's answer
		// arrives in mAccountSwitchCallback.
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtra("screen_orientation", isLandScape);
		intent.putExtra("function_code", 258);
		intent.putExtra("ui_background_pictrue", "");
		return intent;
	}
	/**
	 * 切换账号
	 */
	public void doSdkSwitchAccount() {
		// Always requests the non-landscape layout.
		boolean isLandScape = false;
		Intent intent = getSwitchAccountIntent(isLandScape);

		Matrix.invokeActivity(this, intent, mAccountSwitchCallback);
	}
	public static int checkUpdate(final int updatetype,final String downloadurl,final int clientversion)
	{
		// The update check is only scheduled here and is not awaited, so the value returned is the
		// installed versionCode, or 0 if the package lookup fails.
		instance.checkUpdateOnMainThread(updatetype,downloadurl,clientversion);
		PackageManager pm = instance.getPackageManager();
		int versionCode = 0;
		try {
			PackageInfo pinfo = pm.getPackageInfo(instance.getPackageName(),
					0);
			versionCode = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public void checkUpdateOnMainThread(final int updatetype,final String downloadurl,final int clientversion) {
		// Each call replaces mUpdateHandler with a new main-looper handler that captures these
		// arguments; the UpdateThread must be created after this assignment because it copies the
		// field when it is constructed.
		mUpdateHandler = new Handler(getMainLooper()) {
			public void handleMessage(android.os.Message msg) {
				manager.checkUpdate(updatetype, downloadurl,clientversion);
				super.handleMessage(msg);
			}
		};
		new UpdateThread().start();
	}
	public class UpdateThread extends Thread {
		/**
		 * Copied at construction, so a later call that swaps mUpdateHandler cannot redirect a
		 * message this thread is about to send.
		 */
		private final Handler updateHandler = mUpdateHandler;
		@Override
		public void run() {
			Message msg = new Message();
			// The handler ignores the message contents and runs the check for any message it
			// receives.
			msg.what = 1;
			updateHandler.sendMessage(msg);
		}
	}

	private Handler mUpdateHandler = null;

	private Intent getLoginIntent(boolean isLandScape) {
		// doSdkLogin passes this intent to Matrix.execute with mLoginCallback; the extras request
		// auto-login without UI, a dialog if auto-login fails, no close icon and no offline mode.
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtra("screen_orientation", isLandScape);
		intent.putExtra("function_code", 257);
		intent.putExtra("login_show_close_icon", false);
		intent.putExtra("support_offline", false);
		intent.putExtra("show_autologin_switch", true);
		intent.putExtra("hide_wellcom", true);
		intent.putExtra("ui_background_pictrue", "");
		intent.putExtra("autologin_noui", true);
		intent.putExtra("show_dlg_on_failed_autologin", true);
		return intent;
	}

	/**
	 * Expects a JSON object shaped like {"data":{"access_token":"..."}}; any failure, including
	 * null input or a missing "data" object, is caught and yields null, which callers detect with
	 * TextUtils.isEmpty.
	 */
	private String parseAccessTokenFromLoginResult(String loginRes) {
		String accessToken = null;
		try {
			JSONObject result = new JSONObject(loginRes);
			if (result != null) {
				accessToken = result.getJSONObject("data").getString(
						"access_token");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return accessToken;
	}

	protected void doSdkLogin(boolean isLandScape) {
		Intent intent = getLoginIntent(isLandScape);

		Matrix.execute(this, intent, mLoginCallback);
	}

	@Override
	protected void onDestroy() {
		// Releases the Matrix state for this activity before the superclass tears the activity
		// down.
		Matrix.destroy(this);
		super.onDestroy();
	}

	private Handler handler = new Handler();
	public static int getapkver()
	{
		// Depends on manager, which onCreate creates.
		return manager.getVersionCode(instance);
	}
	public static int getWifiForUpdata()
	{
		// Returns a WifiManager state constant such as WIFI_STATE_ENABLED (3), or 0 when no
		// WifiManager is available, and sends the same value to native code as the "wifiupdate"
		// event.
		int wifistate=0;
		WifiManager wifiManager = (WifiManager) instance.getSystemService(Context.WIFI_SERVICE);
				if (wifiManager!=null) {
					wifistate = wifiManager.getWifiState();
				}
		instance.mGLSurfaceView.mCocos2dxRenderer.handleOnMyEvent("wifiupdate", String.valueOf(wifistate), 0, 0);
		return wifistate;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		   // load the downloaded native library if a newer one is present
		   if(MoliMainActivity.new_so_version>0 && new File(MoliMainActivity.sofilepath).exists()){
			   // The downloaded library is used only when new_so_version is positive and the file
			   // exists; otherwise the bundled testcpp library is loaded. Either way loading runs
			   // before the superclass setup and the renderer events below.
			   System.load(MoliMainActivity.sofilepath);
		   }
		   else{
		        System.loadLibrary("testcpp");
		   }
		super.onCreate(savedInstanceState);
		// Every static entry point dereferences instance, so none of them may run before this
		// assignment.
		instance = this;
		 manager = new UpdateMgr(instance);
		 // Matrix must be initialised before doSdkLogin runs from the posted runnable below.
		 Matrix.init(this);
		 Runnable mRunnable = new Runnable() {
				@Override
				public void run() {
					doSdkLogin(false);
				}
		 };
			// Tells native code the JNI class path of this activity and the channel from manifest
			// meta-data; getchannel can return null.
			instance.mGLSurfaceView.mCocos2dxRenderer.handleOnMyEvent("mainclass", "com/dorvalix/mlsy/qihoo/TestCpp", 0, 0);
			instance.mGLSurfaceView.mCocos2dxRenderer.handleOnMyEvent("channel", getchannel(), 0, 0);
			// Posting to a main-thread handler, even with a 1 ms delay, defers the login until
			// onCreate has returned.
			new Handler().postDelayed(mRunnable, 1);
			initWithKeyAndChannelId();
	}
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		// The chooser below requests RGB565 with no alpha, a 16-bit depth buffer and an 8-bit
		// stencil buffer.
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// TestCpp should create stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}


	// -----------------------------------------------------------------------------------------------------------

	static String TAG = "AppDemo";
	public String getApplicationName() {  
        PackageManager packageManager = null;  
        ApplicationInfo applicationInfo = null;  
        try {  
            // The label found here becomes the app name in each payment order.
            packageManager = getApplicationContext().getPackageManager();  
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);  
        } catch (PackageManager.NameNotFoundException e) {  
            applicationInfo = null;  
        }  
        String applicationName =   
            (String) packageManager.getApplicationLabel(applicationInfo);  
        return applicationName;  
	}//获得应用程序的名称

	
	// 请开发者务必修改为自己的游戏ID
	public static String gameId = "YOUR_GAME_ID";

	/**
	 * Starts true, so the first onResume does not start a heartbeat; onStop clears it when the app
	 * leaves the foreground, and the next onResume restarts the ReYun heartbeat.
	 */
	boolean isActive=true;

	/**
	 * token 是否有效。若错误码提示 access_token 无效，此值设为 false。
	 */
	protected static boolean isAccessTokenValid = true;
	/**
	 * QT 是否有效。若错误码提示 QT 无效，此值设为 false。
	 */
	protected static boolean isQTValid = true;

	/**
	 * Holds the token from the latest login or account-switch callback; it is null before either
	 * succeeds or when parsing fails.
	 */
	protected String mAccessToken = null;

	/**
	 * 360 账号切换成功或中途取消的回调
	 */
	private IDispatcherCallback mAccountSwitchCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			// Unlike the login callback, this sends only the new session and the switchAccount
			// event, not yijieapp or yijiesdk.
			mAccessToken = parseAccessTokenFromLoginResult(data);
			if (!TextUtils.isEmpty(mAccessToken)) {
				mGLSurfaceView.mCocos2dxRenderer.handleOnMyEvent("yijiesess", mAccessToken, 0, 0);
	            //获取新的access_token后，把用户切换后也要调用切换账号的cpp
				mGLSurfaceView.mCocos2dxRenderer.handleOnMyEvent("switchAccount","switchAccount", 0, 0);
			} else {
				Toast.makeText(TestCpp.this, "get access_token failed!",
						Toast.LENGTH_LONG).show();
			}

		}
	};
	/**
	 * 360 平台登录成功或中途取消的回调
	 */
	private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			// On success sends the game id, channel and token as three events in that order; on
			// failure only a toast is shown and login is not retried.
			mAccessToken = parseAccessTokenFromLoginResult(data);
			if (!TextUtils.isEmpty(mAccessToken)) {
				mGLSurfaceView.mCocos2dxRenderer.handleOnMyEvent("yijieapp", gameId, 0, 0);
				mGLSurfaceView.mCocos2dxRenderer.handleOnMyEvent("yijiesdk", getchannel(), 0, 0);
				mGLSurfaceView.mCocos2dxRenderer.handleOnMyEvent("yijiesess", mAccessToken, 0, 0);


			} else {
				Toast.makeText(TestCpp.this, "get access_token failed!",
						Toast.LENGTH_LONG).show();
			}
		}
	};

	// -----------------------------------------------------------------------------------------------------------

	static String sdk360id = "";
	static String sdk360name = "";

	/**
	 * PAY_TYPE_VAL and PAY_TYPE_DES are parallel arrays: the value at an index pairs with the
	 * label at the same index.
	 */
	private static final String[] PAY_TYPE_VAL = new String[] { "BANK_QUICKPAY",
			"zfb","MOBILE_CARD","JCARD","360bi" };
	private static final String[] PAY_TYPE_DES = new String[] { "银行卡", "支付宝",
			"充值卡", "骏网卡", "360币" };
	/**
	 * When this list is empty doCustomSdkPay omits pay_type_definition; a null mDefaultPayType is
	 * sent as an empty string.
	 */
	private List<String> mPayTypeList = new ArrayList<String>();
	private String mDefaultPayType;
	/**
	 * closeProgress dismisses this dialog and resets it to null so a second call does nothing.
	 */
	private static ProgressDialog mProgress = null;

	/**
	 * 获取游戏在支付时附带的信息
	 *
	 * @return
	 */
	private QihooPayInfo getQihooPay(String payName,String paypid,String payMoney) {
		// The user id and role name come from the static sdk360id and sdk360name, which start as
		// empty strings.
		String qihooUserId = sdk360id;
		String appName = getApplicationName();
		// A random UUID with its dashes removed, e.g. "123e4567-e89b-12d3-a456-426614174000"
		// becomes "123e4567e89b12d3a456426614174000", giving a 32-character order id.
		String appOrderId = UUID.randomUUID().toString().replace("-", "");

		// 商品名称
		String productName = payName;
		// 商品 Id
		String productId = paypid;
		// 角色名
		String appUserName = sdk360name;
		// 用户 Id
		String appUserId = sdk360id;
		QihooPayInfo qihooPayInfo = new QihooPayInfo();
		qihooPayInfo.setQihooUserId(qihooUserId);
		qihooPayInfo.setMoneyAmount(payMoney);
		// The exchange rate is fixed at "10"; the product id and name are also copied into ext1
		// and ext2.
		qihooPayInfo.setExchangeRate("10");
		qihooPayInfo.setProductName(productName);
		qihooPayInfo.setProductId(productId);
		qihooPayInfo.setNotifyUri(payurl);
		qihooPayInfo.setAppName(appName);
		qihooPayInfo.setAppUserName(appUserName);
		qihooPayInfo.setAppUserId(appUserId);
		qihooPayInfo.setAppExt1(productId);
		qihooPayInfo.setAppExt2(payName);
		qihooPayInfo.setAppOrderId(appOrderId);
		return qihooPayInfo;
	}

	/**
	 * 获取防沉迷查询 intent
	 *
	 * @param accessToken
	 *            登录成功后的 access_token
	 * @param qid
	 *            360 uid
	 * @return Intent
	 */
	private Intent getAntAddictionIntent(String accessToken, String qid) {
		// Packs the token, user id and function code 2052 into a bundle for ContainerActivity.
		Bundle bundle = new Bundle();
		bundle.putString("access_token", accessToken);
		bundle.putString("qihoo_user_id", qid);
		bundle.putInt("function_code", 2052);
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * 根据 qihooPayInfo 构建一个支付 intent
	 *
	 * @param qihooPayInfo
	 *            已设置好的 订单信息
	 * @return Intent
	 */
	protected Intent getPayIntent(QihooPayInfo qihooPayInfo) {
		// Copies each field of the prepared order into its bundle key; the layout is always
		// non-landscape.
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", false);
		bundle.putString("qihoo_user_id", qihooPayInfo.getQihooUserId());
		bundle.putString("amount", qihooPayInfo.getMoneyAmount());
		bundle.putString("product_name", qihooPayInfo.getProductName());
		bundle.putString("product_id", qihooPayInfo.getProductId());
		bundle.putString("notify_uri", qihooPayInfo.getNotifyUri());
		bundle.putString("app_name", qihooPayInfo.getAppName());
		bundle.putString("app_user_name", qihooPayInfo.getAppUserName());
		bundle.putString("app_user_id", qihooPayInfo.getAppUserId());
		bundle.putString("app_ext_1", qihooPayInfo.getAppExt1());
		bundle.putString("app_ext_2", qihooPayInfo.getAppExt2());
		bundle.putString("app_order_id", qihooPayInfo.getAppOrderId());
		bundle.putInt("function_code", 1025);
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * 360 SDK 支付，结果通过消息和事件通知游戏。
	 */
private void doCustomSdkPay(String name,String desc,String price,String strpid) {
	// The order built here is captured by the callback below, which reports its order id to native
	// code once payment succeeds.
	final QihooPayInfo qihooPayInfo = getQihooPay(name, strpid,price);

	Intent intent = getPayIntent(qihooPayInfo);
	Bundle bundle = new Bundle();
	int iLen = mPayTypeList.size();
	if (iLen > 0) {
		String[] payList = mPayTypeList.toArray(new String[iLen]);
		bundle.putStringArray("pay_type_definition", payList);
	}
	bundle.putString("pay_type_default",
			mDefaultPayType == null ? "" : mDefaultPayType);
	intent.putExtras(bundle);
	// Sets the same function code that getPayIntent already placed in the bundle.
	intent.putExtra("function_code", 1025);
	IDispatcherCallback cb = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {

			// Empty or null data is ignored, with no message and no toast.
			if (!TextUtils.isEmpty(data)) {
				boolean isCallbackParseOk = false;
				try {
					JSONObject json = new JSONObject(data);
					// optInt returns 0 when error_code is absent, so such a response takes the
					// success branch.
					int errcode = json.optInt("error_code");
					// Set right after the JSON parses, so the format-error toast below appears
					// only for invalid JSON, never for unknown codes.
					isCallbackParseOk = true;
					switch (errcode) {
						case 0: // 支付成功。
						{
							// Every result that reaches sHandler uses what 100, text2
							// "yijiepaysucc" and the product name as text1; arg2 is 1 only in this
							// branch and 0 for cancel, failure and error.
							Message msg = new Message();
							msg.what = 100;
							msg.arg1 = 0;
							msg.arg2=1;
							Bundle msgData = new Bundle();
							msgData.putString("text2","yijiepaysucc");
							msgData.putString("text1",name);
							msg.setData(msgData);
							Cocos2dxGLSurfaceView.sHandler.sendMessage(msg);
							// Only a successful payment reports the order id to native code.
							instance.mGLSurfaceView.mCocos2dxRenderer.handleOnMyEvent("yijieOrderNo", qihooPayInfo.getAppOrderId(), 0, 0);
						}
						break;
						case 1: // 取消支付。
						{
							Message msg = new Message();
							msg.what = 100;
							msg.arg1 = 0;
							msg.arg2=0;
							Bundle msgData = new Bundle();
							msgData.putString("text2","yijiepaysucc");
							msgData.putString("text1",name);
							msg.setData(msgData);
							Cocos2dxGLSurfaceView.sHandler.sendMessage(msg);
							// Cancel, failure and error all reset both validity flags to true and
							// show the formatted error_msg.
							isAccessTokenValid = true;
							isQTValid = true;

							String errMsg = json.optString("error_msg");
							String toastInfo = getString(
									R.string.pay_callback_toast, errcode,
									errMsg);
							Toast.makeText(TestCpp.this,
									toastInfo,
									Toast.LENGTH_SHORT).show();
						}
						break;
						case -1: // 支付失败。
						{
							Message msg = new Message();
							msg.what = 100;
							msg.arg1 = 0;
							msg.arg2=0;
							Bundle msgData = new Bundle();
							msgData.putString("text2","yijiepaysucc");
							msgData.putString("text1",name);
							msg.setData(msgData);
							Cocos2dxGLSurfaceView.sHandler.sendMessage(msg);
							isAccessTokenValid = true;
							isQTValid = true;
							String err = json.optString("error_msg");
							String msgInfo = getString(
									R.string.pay_callback_toast, errcode,
									err);
							Toast.makeText(TestCpp.this,
									msgInfo,
									Toast.LENGTH_SHORT).show();
						}
						break;
						case -2: // 出错（参数错误等原因）。
						{
							Message msg = new Message();
							msg.what = 100;
							msg.arg1 = 0;
							msg.arg2=0;
							Bundle msgData = new Bundle();
							msgData.putString("text2","yijiepaysucc");
							msgData.putString("text1",name);
							msg.setData(msgData);
							Cocos2dxGLSurfaceView.sHandler.sendMessage(msg);
							isAccessTokenValid = true;
							isQTValid = true;
							String err = json.optString("error_msg");
							String msgInfo = getString(
									R.string.pay_callback_toast, errcode,
									err);
							Toast.makeText(TestCpp.this,
									msgInfo,
									Toast.LENGTH_SHORT).show();
							break;
						}
						case 4009911: {
							// This code and 4010201 only clear a validity flag and toast; no
							// sHandler message is sent, so native code gets no payment result for
							// them.
							isQTValid = false;
							Toast.makeText(TestCpp.this,"QT已失效，请重新登录",Toast.LENGTH_SHORT).show();
							break;
						}
						case 4010201:
							isAccessTokenValid = false;
							Toast.makeText(
									TestCpp.this,
									R.string.access_token_invalid,
									Toast.LENGTH_SHORT).show();
							break;

						// Any other code is dropped without a message or toast.
						default:
							break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (!isCallbackParseOk) {
					Toast.makeText(TestCpp.this,
							getString(R.string.data_format_error),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	};
	Matrix.invokeActivity(this, intent, cb);
}

	private Handler mPayHandler = null;
	public static void pay1(final String name,final String desc,final int price,String strpid,int s)
	{
		// The int price becomes its decimal string, e.g. 600 becomes "600".
		instance.payOnMainThread(name,desc,String.valueOf(price),strpid,s);
	}
	public int payOnMainThread(final String name,final String desc,final String price,final String strpid,int s)
	{
		// Only s equal to 1 schedules a payment; any other value does nothing, and 1 is returned
		// in every case.
		switch (s)
		{
			case 1: {
				// run the payment on the main thread
				mPayHandler = new Handler(getMainLooper()) {
					public void handleMessage(android.os.Message msg) {
						instance.doCustomSdkPay(name,desc,price,strpid);
						super.handleMessage(msg);
					}
				};
				new PayThread().start();
				break;
			}
		}
		return 1;
	}

  public class PayThread extends Thread {
		/**
		 * Copied at construction, as in UpdateThread, so this thread must be created after
		 * mPayHandler is assigned.
		 */
		private final Handler payHandler = mPayHandler;
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 1;
			payHandler.sendMessage(msg);
		}
	}
	void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void onGameExit1() {
		// Static entry for native code; needs instance set by onCreate.
		instance.onGameExit();

	}

	public static void switchAccount() {
		instance.doSdkSwitchAccount();

	}

	public void onGameExit() {
		finish();
		}


	public static String getchannel()
	{
		String msg=null;
		try {
			// Reads the channel value from application meta-data; any failure, including absent
			// meta-data, is caught and returns null.
			ActivityInfo info=instance.getPackageManager().getActivityInfo(instance.getComponentName(), PackageManager.GET_META_DATA);
			msg=info.applicationInfo.metaData.getString("com.snowfish.channelid");
		} catch (Exception e) {e.printStackTrace();}
		return msg;
	}


	@Override
	protected void onResume() {
		super.onResume();

		// Restarts the ReYun heartbeat only when onStop has marked the app inactive.
		if(isActive == false){
			ReYun.startHeartBeat(this);
			isActive = true;
		}
	}


	@Override
	protected void onStop() {
		super.onStop();

		// isActive is cleared only when ReYun reports the app is no longer in the foreground.
		boolean isRunning = ReYun.isAppOnForeground();
		if(isRunning == false){
			isActive = false;

		}
	}


	public static void initWithKeyAndChannelId(){

		// Needs instance, so it can only run after onCreate's assignment.
		ReYun.initWithKeyAndChannelId(instance, getchannel());

	}

	public static void registerGame(String accountid, String contenttype, int gender,int age,String server){
		ReYun.Gender sex = ReYun.Gender.UNKNOWN;
		// Maps 1 to M, 2 to F and 3 to O; any other value, e.g. 0, stays UNKNOWN.
		if(gender == 1){
			sex = ReYun.Gender.M;
		}else if(gender == 2){
			sex = ReYun.Gender.F;
		}else if(gender == 3){
			sex = ReYun.Gender.O;
		}else{
			sex= ReYun.Gender.UNKNOWN;
		}
		ReYun.setRegisterWithAccountID(accountid, contenttype, sex,age, server);


	}

	public static void setReyunEvent(String eventId,String name, String Amount){

		Map<String, String> eventDict = new HashMap<String, String>();

		// Event ids are compared ignoring case, so "SHOP" gets the shop keys; unrecognised ids get
		// the generic keys.
		if(eventId.equalsIgnoreCase("shop")){
			eventDict.put("ShangPin_MingCheng", name);
			eventDict.put("ShangPin_ShuLiang", Amount);
		}else if(eventId.equalsIgnoreCase("petcar_get")){
			eventDict.put("KaPian_MingCheng", name);
			eventDict.put("HuoDe_ShuLiang", Amount);
		}else if(eventId.equalsIgnoreCase("petcar_expend")){
			eventDict.put("KaPian_MingCheng", name);
			eventDict.put("XiaoHao_ShuLiang", Amount);
		}else{
			eventDict.put("TuJing", name);
			eventDict.put("ShuLiang", Amount);
		}

		ReYun.setEvent(eventId, eventDict);
	}



	public static void loginGame(String roleName,String accountId,int level,String serverId,String serverName){


		// Only the account id, level and server id reach ReYun.
		ReYun.setLoginWithAccountID(accountId,level,serverId);

	}

	public static void paymentSuccess(String transactionId, float paymentAmount,float virtualCoinAmount,String virtualCoinName,int level){

		// The currency is always "CNY" and the payment type the literal "channel".
		ReYun.setPayment(transactionId, "channel", "CNY", paymentAmount, virtualCoinAmount, virtualCoinName, 1, level);

	}

	public static void setEconomy_byself(String name,int type,float Amount,int vAmount){

		// The int type widens to long to call setEconomy.
		setEconomy(name,type,Amount,vAmount);
	}
	public static void setEconomy(String name,long type,float Amount,int vAmount){

		ReYun.setEconomy(name,type,Amount,vAmount);
	}

	public static void setQuest(String questId,int status,int questType,int questLevelAmount){

		ReYun.QuestStatus questStatus = ReYun.QuestStatus.f;
		String questT = "main";
		// Status 0, 1 and 2 map to a, c and f, other values keep f; quest type 0, 1 and 2 map to
		// "new", "main" and "branch", other values keep "main".
		if(status == 0){
			questStatus = ReYun.QuestStatus.a;
		}else if(status == 1){
			questStatus = ReYun.QuestStatus.c;
		}else if(status == 2){
			questStatus = ReYun.QuestStatus.f;
		}
		if(questType == 0){//新手
			questT = "new";
		}else if (questType == 1){
			questT = "main";
		}else if(questType == 2){
			questT="branch";
		}
		ReYun.setQuest(questId, questStatus, questT,questLevelAmount);

	}

	public static int CreateDictionary(String dictionaryPath) {
		File myPath = new File(dictionaryPath);
		if (!myPath.exists()) {
			// Creates missing parent directories as well; 0 is returned whether or not creation
			// succeeds.
			myPath.mkdirs ();
		}
		return 0;
	}

	public static void openURL(String url){
		// Opens the URL with whichever activity handles ACTION_VIEW for the parsed URI.
		Intent i=new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		instance.startActivity(i);
	}

}
