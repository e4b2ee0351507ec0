/*
 * Base class for ad channel agents. Subclasses implement one load/open/close set for each ad form,
 * and the base keeps the current activity that init and onResume set. resetGameFocus reads that
 * activity, so init or onResume must run first. The nested ADAgentRecord counts clicks per
 * calendar day in a private SharedPreferences file and checks them against a limit.
 */
package com.norneVio;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 广告渠道代理的基类
 */
public abstract class BaseADAgent {
	/**
	 * Replaced on every onResume, so agents act on the activity now in front.
	 */
	protected Activity mActivity;

	/**
	 * The base version always reports success; subclasses that override it may report failure.
	 */
	public boolean init(Activity activity) {
		mActivity = activity;
		return true;
	}

	public void onInitFinish() {
		Log.i("BaseADAgent", getAgentName() + " init finish");
	}

	public abstract void loadAdSource(ADSourceParam sourceParam);

	public abstract void loadSplash(ADParam adParam);

	public abstract void openSplash(ADParam adParam);

	public abstract void loadIntersitial(ADParam adParam);

	public abstract void openIntersitial(ADParam adParam);

	public abstract void closeIntersitial(ADParam adParam);

	public abstract void loadBanner(ADParam adParam);

	public abstract void openBanner(ADParam adParam);

	public abstract void closeBanner(ADParam adParam);

	public abstract void loadVideo(ADParam adParam);

	public abstract void openVideo(ADParam adParam);

	public abstract void closeVideo(ADParam adParam);

	public abstract void loadOfferWall(ADParam adParam);

	public abstract void openOfferWall(ADParam adParam);

	public abstract String getAgentName();

	public void onResume(Activity activity) {
		mActivity = activity;
	}

	public void onPause(Activity activity) {
	}

	/** @return true when the agent handled the back key */
	public boolean onBackPressed() {
		return false;
	}

	/** gives the game's window its focus back after an ad */
	public void resetGameFocus() {
		// Needs mActivity set; the decor view takes focus again, away from any ad view.
		View decor = mActivity.getWindow().getDecorView();
		decor.requestFocus();
	}

	/**
	 * 点击次数记录：按天计数，保存在指定的 preferences 文件中
	 */
	public static class ADAgentRecord {
		private final SharedPreferences prefs;

		public ADAgentRecord(Context context, String prefsFile) {
			prefs = context.getSharedPreferences(prefsFile, Context.MODE_PRIVATE);
		}

		/**
		 * The key is "clicks_" plus the local date as yyyyMMdd, so a new day starts counting at 0
		 * while earlier days' keys stay in the file.
		 */
		private static String today() {
			return "clicks_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		}

		public void recordClicked() {
			// Reads today's count, 0 if there is none, and stores it plus one; commit writes
			// before returning.
			prefs.edit().putInt(today(), prefs.getInt(today(), 0) + 1).commit();
		}

		/** whether today's clicks reached the limit; a limit of 0 or less is no limit */
		public boolean isReachLimit(int limit) {
			// With a limit of 3, the counts 0, 1 and 2 give false and 3 or more give true; a limit
			// of 0 or below always gives false.
			return limit > 0 && prefs.getInt(today(), 0) >= limit;
		}
	}
}
