package com.dataeye.game.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralbeFen.WeChat.WeChatPayActivityHandler;

/** The game's WeChat pay entry activity, as a game has it: WeChat answers payments through it. */
public class WXPayEntryActivity extends Activity {
	private final WeChatPayActivityHandler handler = new WeChatPayActivityHandler();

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
