/* Stand-in for the Baidu native (feeds) SDK (not served here): called members only. Requests answer on the main thread; an empty placement id fails; an ad carries image URLs on the stand-in image host. */
package com.baidu.mobad.feeds;

public enum NativeErrorCode {
	LOAD_AD_FAILED
}
