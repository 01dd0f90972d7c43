/* Stand-in for cocos2d-x's Java layer (an engine, not rebuilt): no GL thread, nothing drawn.
 * sHandler keeps and prints the messages that the game gets. */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	public static final List<Message> messages = new ArrayList<Message>();

	public static Handler sHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			messages.add(Message.obtain(msg));
			System.out.println("game message: what=" + msg.what + " arg2=" + msg.arg2 + " " + msg.getData());
		}
	};

	public Cocos2dxRenderer mCocos2dxRenderer = new Cocos2dxRenderer();

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}
}
