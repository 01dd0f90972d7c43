/*
 * Checks a server for a newer native library, downloads it when needed and then opens TestCpp.
 * onCreate loads the recorded library version and MD5 from the private file "sojsonfile", then
 * starts an httpThread "getchannel" request. The worker thread streams each reply and posts
 * DOWNLOAD progress messages and one DOWNLOAD_FINISH message to mHandler on the main thread. For
 * "getchannel", the handler decodes the reply into static fields and compares them with the local
 * libtestcpp.so. It then either starts a "getso" download into libtestcpp_new.so or launches
 * TestCpp. After a verified download it swaps the files, records the new version and launches. The
 * worker thread and the handler share the progress and jsonobject fields and the static version
 * fields.
 */
package com.dorvalix.mlsy.qihoo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoliMainActivity extends Activity{
	
	public static final String SERVER_IP = "203.0.113.10";
	public static final String SERVER_STATIC_IP = "203.0.113.10";
	
	
	/**
	 * Version recorded in sojsonfile for the installed library; stays 0 when that file is missing
	 * or unreadable.
	 */
	public static int so_version = 0;
	/**
	 * Version offered by the server under "soversion"; while it is 0 the handler never starts a
	 * download.
	 */
	public static int new_so_version = 0;
	public static String sourl = null;
	/**
	 * MD5 recorded with the installed library; null until sojsonfile has been read.
	 */
	public static String somd5 = null;
	/**
	 * Expected MD5 from the server; the finished download is checked against it and it is saved
	 * with the version.
	 */
	public static String new_so_md5 = null;
	/**
	 * Cleared when the local library's hash differs from the recorded one, and set back to true
	 * after a verified install; being static, it survives while the process lives.
	 */
	public static boolean md5ok = true;
	
	public static final int SERVER_QUDAOHAO = 115;
	
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	
	public ProgressBar progressHorizontal = null;
	public TextView textview = null;
	
	/**
	 * Percentage written by the worker thread and shown by the handler.
	 */
	public int progress = 0;
	
	/**
	 * Server reply parsed by the worker thread; set to an empty object on failure so the handler's
	 * decode finds no keys.
	 */
	public JSONObject jsonobject = null;
	
	/**
	 * Absolute path of libtestcpp.so in the private "libs" directory, refreshed after each
	 * install.
	 */
	public static String sofilepath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moli_main_activity);
		
          int apkversion = 0;
		
		try {
			PackageManager packageManager = getPackageManager();
			String packageName = getPackageName();
			PackageInfo info = packageManager.getPackageInfo(packageName, 0);
			apkversion = info.versionCode;
			// Must run before the handler's comparison, which reads so_version and somd5.
			getSoVersion();
			ActivityInfo appInfo = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
			String channelId = appInfo.applicationInfo.metaData.getString("com.snowfish.channelid");
			// The host can be overridden by the system property "server.ip"; the query carries the
			// channel id from the activity meta-data and the APK versionCode.
			String url = "http://"+System.getProperty("server.ip", SERVER_IP)+"/cg_channel/crossgate/server/api/client.php?operation=getchannel&id="+channelId+"&apkver="+apkversion;
			
			
			progressHorizontal = (ProgressBar)findViewById(R.id.progressBar1);
	        
			textview = (TextView)findViewById(R.id.textView1);
			
			
			textview.setText("获取服务器信息....");
			
			progressHorizontal.setProgress(progress);
			
			
			File dir = this.getDir("libs", Context.MODE_PRIVATE);
			File soFile = new File(dir, "libtestcpp.so");
			sofilepath = soFile.getAbsolutePath();
			
			// The request runs off the main thread, and its result returns only through mHandler.
			httpThread t = new httpThread(url,"getchannel");
	        t.start();
		
		} catch (NameNotFoundException e) {				
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so messages from httpThread
	 * are handled on the UI thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case DOWNLOAD:
				// 更新进度
	            progressHorizontal.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				// The bundle's "operation" tells which request finished.
				Bundle data = msg.getData();
				progressHorizontal.setProgress(progress);
				textview.setText("完成....");
				if(data.getString("operation").equals("getchannel"))
				{
					decodeJSONObject(jsonobject);
					
					File dir = MoliMainActivity.this.getDir("libs", Context.MODE_PRIVATE);
					File soFile = new File(dir, "libtestcpp.so");
					
					// The current library's hash only counts when the server offers a version.
					// Example: with no sojsonfile, somd5 is null, so equalsIgnoreCase returns
					// false and md5ok is cleared. With a server soversion of 1, the next check
					// then downloads even though the versions compare.
					if(!getsomd5(false).equalsIgnoreCase(somd5) && new_so_version > 0)
						md5ok = false;
					
					// 本地库缺失、版本过低或校验不符时下载新库
					if((!soFile.exists() && new_so_version > 0) || new_so_version > so_version || !md5ok)
					{
						if(new_so_version > so_version)
							textview.setText("版本过低，最新资源加载中....");
						else if(!md5ok)
							textview.setText("最新资源加载中....");
						else
							textview.setText("最新资源加载中....");
						
						// Without a "sourl" key no download starts, TestCpp is not launched and
						// the activity stays on this screen.
						if(sourl != null)
						{
					        httpThread t = new httpThread(sourl,"getso");
					        t.start();
						}
						else
							textview.setText("资源文件下载地址错误，无法更新....");
					}
					else
					{
						// Finishing after startActivity keeps this screen out of the back stack.
						textview.setText("最新版本，不需要更新....");
						//进入下一个界面
						
						Intent intent = new Intent(MoliMainActivity.this, TestCpp.class);
                        
						startActivity(intent);
					    
					    finish();
					    break;
					
					}
				}
				else if(data.getString("operation").equals("getso"))
				{
					File dir = MoliMainActivity.this.getDir("libs", Context.MODE_PRIVATE);
					
					// arg2 == 2 marks a failed download or a hash mismatch; the partial file is
					// dropped and the existing library is kept.
					if(msg.arg2 == 2)
					{
						textview.setText("资源文件验证不匹配，尝试启动游戏中....");
						
						File newSoFile = new File(dir, "libtestcpp_new.so");
						if(newSoFile.exists())newSoFile.delete();
					}
					else
					{
						// Rotation order matters: the old backup is removed first, the current
						// library becomes the backup, and only then does the new file take its
						// name.
						File oldSoFile = new File(dir, "libtestcpp_old.so");
						if(oldSoFile.exists())oldSoFile.delete();
						
						File soFile = new File(dir, "libtestcpp.so");
						if(soFile.exists())soFile.renameTo(new File(dir, "libtestcpp_old.so"));
						
						File newSoFile = new File(dir, "libtestcpp_new.so");
						newSoFile.renameTo(new File(dir, "libtestcpp.so"));
						
						sofilepath = new File(dir, "libtestcpp.so").getAbsolutePath();
						
						// Saves the new version and MD5 so the next start's getSoVersion sees
						// them.
						setSoVersion(new_so_version,new_so_md5);
						
						md5ok = true;
					}
					
					// Both outcomes continue to TestCpp.
					Intent intent = new Intent(MoliMainActivity.this, TestCpp.class);
                    
					startActivity(intent);
				    
				    finish();
				}
				break;
			}
		}
	};
	
	
	/**
	 * Fetches one URL. For "getchannel" it collects the body as text; for "getso" it writes the
	 * body to libtestcpp_new.so.
	 */
	private class httpThread extends Thread
	{
		String httpurl = null;
		String operation = null;
		public httpThread(String url, String operation)
		{
			this.httpurl = url;
			this.operation = operation;
		}
		@Override
		public void run()
		{
			try
			{
				URL url = new URL(httpurl);
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				byte[] buf = new byte[1024];
				int count = 0;
				int numread = 0;
				StringBuffer strbuf = new StringBuffer();
				DataOutputStream dos = null;
				
				if(operation.equals("getso"))
				{
					File dir = MoliMainActivity.this.getDir("libs", Context.MODE_PRIVATE);
					File soFile = new File(dir, "libtestcpp_new.so");
					// A leftover file from an earlier attempt is removed before writing.
					if(soFile.exists())
						soFile.delete(); 
					dos = new DataOutputStream(new FileOutputStream(soFile));
				}
				
				
				while(true)
				{
					numread = is.read(buf);
					if(numread > 0) count += numread;
					// Percentage of the reported content length, e.g. 512 of 2048 bytes gives 25.
					progress = (int)(((float)count/length)*100);
					//当progress增加时，使用handle机制更新进度条
			        
			        Message progressMsg = new Message();
			        progressMsg.what = DOWNLOAD;
			        progressMsg.arg1=0;
			        progressMsg.arg2=0;
			        // 发送消息到线程
			        mHandler.sendMessage(progressMsg);
			        // End of stream: builds the finish message, which carries the operation name.
			        if(numread <= 0)
			        {
			        	is.close();
			        	Message msg = new Message();
			        	msg.what = DOWNLOAD_FINISH;
			        	msg.arg1=0;
			        	msg.arg2=0;
			        	Bundle bundle = new Bundle();
			        	bundle.putString("httpurl", httpurl);
			        	bundle.putString("operation", operation);
			        	msg.setData(bundle);
			        	if(operation.equals("getchannel"))
			        	{
			        		String str = strbuf.toString();
			        		// Assigned before the message is posted, so the handler reads the
			        		// completed object.
			        		jsonobject = new JSONObject(str);
			        	}
			        	else if(operation.equals("getso"))
			        	{
			        		// The stream is closed before hashing so that getsomd5(true) reads the
			        		// whole file.
			        		dos.flush();
			        		dos.close();
			        		if(!getsomd5(true).equalsIgnoreCase(new_so_md5))
			        		{
			        			msg.arg2 = 2;
			        		}
			        	}
			        	mHandler.sendMessage(msg);
			        	return;
			        }
			        // Each chunk is turned into text with the platform default charset.
			        if(operation.equals("getchannel"))strbuf.append(new String(buf,0,numread));
			        else if(operation.equals("getso"))dos.write(buf,0,numread);
				}
		        
			}catch (MalformedURLException e)
			{
				e.printStackTrace();
			}catch(IOException e)
			{
				e.printStackTrace();
			}catch(JSONException e)
			{
				e.printStackTrace();
			}
			// 请求或下载失败时也发送完成消息，以现有的库启动游戏
			if(operation.equals("getchannel"))jsonobject = new JSONObject();
			Message msg = new Message();
			msg.what = DOWNLOAD_FINISH;
			// Makes a failed "getso" take the same path as a hash mismatch.
			msg.arg2 = 2;
			Bundle bundle = new Bundle();
			bundle.putString("operation", operation);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}
	
	
	
	/**
	 * Walks the saved JSON recursively. Leaf keys "version" and "md5" fill so_version and somd5,
	 * and later matches overwrite earlier ones. Array elements must be objects; otherwise the
	 * JSONException ends the walk.
	 */
	public static void decodeSavedJSONObject(JSONObject json)// 解析JSON语句
	{
		try
        {
            for (Iterator<String> iter = json.keys(); iter.hasNext();)
            {
                String key = iter.next();
                Object value = json.get(key);
                // 解析每个对象节点
                if (value instanceof JSONObject)
                {
                    JSONObject val = (JSONObject) value;
                    if (val.length() > 0)
                    	decodeSavedJSONObject(val);
                }
                // 解析JSON数组下的对象
                else if (value instanceof JSONArray)
                {
                    JSONArray vals = (JSONArray) value;
                    for (int i = 0; i < vals.length(); i++)
                    {
                    	decodeSavedJSONObject(vals.getJSONObject(i));
                    }
                }
                else
                {
                    /*
                     * 打印键值对
                     */
                	System.out.println(key + "=" + value.toString().trim());
                	
                	if(key.equals("version"))
                		so_version = Integer.parseInt(value.toString().trim());
                	else if(key.equals("md5"))
                		somd5 = value.toString().trim();
                }
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
	}
	
	/**
	 * Reads sojsonfile from the app's private files. A missing file throws and is caught, leaving
	 * so_version and somd5 as they were.
	 */
	public void getSoVersion()
	{
		try
		{
			String pathfile = "sojsonfile";
			byte[] buf = new byte[1024];
			int length = 0;
			FileInputStream fin =  openFileInput(pathfile);
			StringBuffer strbuf = new StringBuffer();
			while((length = fin.read(buf)) > 0)
			{
				strbuf.append(new String(buf,0,length));
			}
			String fileContent = strbuf.toString();
			JSONObject jo = new JSONObject(fileContent);
			decodeSavedJSONObject(jo);
			fin.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Replaces sojsonfile with {"version":…,"md5":…}, the format decodeSavedJSONObject reads back.
	 */
	public void setSoVersion(int version, String md5)
	{
		String pathfile = "sojsonfile";
		JSONObject jo =  new JSONObject();
		try
		{
			jo.put("version", version);
			jo.put("md5", md5);
			
			FileOutputStream fout = openFileOutput(pathfile, Context.MODE_PRIVATE);
			String strversion = jo.toString();
			fout.write(strversion.getBytes());
			
			fout.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * One digest is shared by every getsomd5 call, and each call resets it first, so two calls
	 * must not run at once.
	 */
	protected static MessageDigest messagedigest = null;
    static {
        try
        {
            messagedigest = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException nsaex)
        {
            nsaex.printStackTrace();
        }
    }
 
    /**
     * Two lowercase hex digits per byte: byte -1 masks to 255 and gives "ff", byte 10 gives "a",
     * padded to "0a". A 16-byte MD5 becomes 32 characters.
     */
    static String convertToHexString(byte[] data)
    {
        StringBuffer strBuffer = new StringBuffer();
        for (int i = 0; i < data.length; i++)
        {
            String a = Integer.toHexString(0xFF & data[i]);
            strBuffer.append(a.length() == 1 ? "0" + a : a);
        }
        return strBuffer.toString();
    }

    public String getsomd5(boolean flag_new) {  
    	// Clears input left over from an earlier call that failed midway.
    	messagedigest.reset();

        try {  
	    	File dir = this.getDir("libs", Context.MODE_PRIVATE);
			File soFile = null;
	    	if(flag_new)
	    		soFile = new File(dir, "libtestcpp_new.so");
	    	else
	    		soFile = new File(dir, "libtestcpp.so");
	        // A missing file feeds nothing into the digest, so the result is the MD5 of empty
	        // input.
	        if(soFile.exists()) {  
	            byte[] buffer = new byte[1024];  
	            int len;  
	            FileInputStream fin = new FileInputStream(soFile);  
	            while (((len = fin.read(buffer)) > 0)) {  
	            	messagedigest.update(buffer, 0, len);  
	            }  
	            fin.close();  
	        }        
        } catch (Exception e) {  
               e.printStackTrace();  
        }  
 
        String ret = convertToHexString(messagedigest.digest());  
        return ret;
    }  
    /**
     * Same recursive walk as decodeSavedJSONObject, but for the server's keys "soversion", "sourl"
     * and "somd5".
     */
    public static void decodeJSONObject(JSONObject json)// 解析JSON语句
	{
		try
        {
            for (Iterator<String> iter = json.keys(); iter.hasNext();)
            {
                String key = iter.next();
                Object value = json.get(key);
                // 解析每个对象节点
                if (value instanceof JSONObject)
                {
                    JSONObject val = (JSONObject) value;
                    if (val.length() > 0)
                    	decodeJSONObject(val);
                }
                // 解析JSON数组下的对象
                else if (value instanceof JSONArray)
                {
                    JSONArray vals = (JSONArray) value;
                    for (int i = 0; i < vals.length(); i++)
                    {
                    	decodeJSONObject(vals.getJSONObject(i));
                    }
                }
                else
                {
                    /*
                     * 打印键值对
                     */
                	System.out.println(key + "=" + value.toString().trim());
                	
                	if(key.equals("soversion"))
                		new_so_version = Integer.parseInt(value.toString().trim());
                	else if(key.equals("sourl"))
                		sourl = value.toString().trim();
                	else if(key.equals("somd5"))
                		new_so_md5 = value.toString().trim();
                }
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
	}
	
}
