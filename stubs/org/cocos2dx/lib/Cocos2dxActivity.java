/*
 * Stand-in for the cocos2d-x engine's activity, which is not rebuilt here: a plain Activity whose
 * onCreate loads the native game library (itself a stand-in, stubs/jni/cocos2dcpp.c).
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.loadLibrary("cocos2dcpp");
	}
}
