/* Stand-in for the Baidu native (feeds) SDK (not served here): called members only. Requests answer on the main thread; an empty placement id fails; an ad carries image URLs on the stand-in image host. */
package com.baidu.mobad.feeds;

import android.content.Context;
import android.view.View;

public interface NativeResponse {
	String getTitle();

	String getDesc();

	String getIconUrl();

	String getImageUrl();

	boolean isAdAvailable(Context context);

	void recordImpression(View view);

	void handleClick(View view);
}
