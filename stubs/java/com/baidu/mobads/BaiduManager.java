/* Stand-in for the Baidu mobads SDK (not served here): called members only. Loads call back on the main thread; an empty placement id fails. */
package com.baidu.mobads;

import android.content.Context;

public class BaiduManager {
	public static void init(Context context) {
		// nothing to set up in the stand-in: AdView.setAppSid keeps the app id
	}
}
