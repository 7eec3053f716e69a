package com.dalritra.sevenguardians.gl.global;

import android.content.Context;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity on the engine. While it lives, the static context serves the push helpers.
 */
public class AppActivity extends Cocos2dxActivity {

	public static Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	}
}
