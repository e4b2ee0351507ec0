/*
 * Records one _DESelf_Api event through EventTracker; its params hold only the given api name.
 */
package com.dataeye.support;

import com.dataeye.tracking.sdk.core.runtime.EventTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * 接口调用统计
 */
class ApiStats {

	static void record(String api) {
		Map map = new HashMap();
		map.put("api", api);
		EventTracker.trackEvent("_DESelf_Api", map);
	}
}
