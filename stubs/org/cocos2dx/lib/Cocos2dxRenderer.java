/* Stand-in for cocos2d-x's Java layer (an engine, not rebuilt): keeps and prints what the game is told. */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxRenderer {
	public static final List<String> events = new ArrayList<String>();

	public void handleOnMyEvent(String name, String value, int arg1, int arg2) {
		events.add(name + "=" + value);
		System.out.println("game event: " + name + "=" + value);
	}
}
