/*
 * Treats the screen as portrait when the system display width is at most its height, so a square
 * screen counts as portrait.
 */
package com.libVigame;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 游戏屏幕信息
 */
public class VigameLoader {

	public static boolean isScreenPortrait() {
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		return metrics.widthPixels <= metrics.heightPixels;
	}
}
