package com.dataeye.game.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralbeFen.WeChat.WeChatActivityHandler;

/** The game's WeChat entry activity, as a game has it: WeChat answers login and share through it. */
public class WXEntryActivity extends Activity {
	private final WeChatActivityHandler handler = new WeChatActivityHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler gets the intent before finish; the activity closes at once and shows
		// nothing.
		handler.onCreate(this);
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Intents to an already running instance are passed on too.
		handler.onNewIntent(intent);
	}
}
