/*
 * Holds one static click limit that is set and read through static methods and is zero until set.
 */
package com.norneVio;

/**
 * 游戏设置的广告参数
 */
public class ADManagerNative {
	private static int clickLimitNum = 0;

	public static int getClickLimitNum() {
		return clickLimitNum;
	}

	public static void setClickLimitNum(int limit) {
		clickLimitNum = limit;
	}
}
