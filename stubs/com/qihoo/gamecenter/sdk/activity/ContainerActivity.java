/* Stand-in for the 360 SDK (sign-in and billing, not rebuilt): the screen that its intents name. */
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
