/*
 * Singleton that records each ad's statuses by ADParam id and sends ad statistics as _DESelf_AD
 * events. ADParam's status methods reach onADStatus, which appends to the list for that id.
 * getStatuses creates an empty list for an unknown id, so it never returns null.
 */
package com.norneVio;

import com.dataeye.tracking.sdk.core.runtime.EventTracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 广告状态与统计
 */
public class ADManager {
	private static final ADManager instance = new ADManager();

	private final Map<Integer, List<String>> statuses = new ConcurrentHashMap<Integer, List<String>>();

	public static ADManager getInstance() {
		return instance;
	}

	void onADStatus(int id, String status) {
		getStatuses(id).add(status);
	}

	/** the statuses the ad with this id reported, the latest last */
	public List<String> getStatuses(int id) {
		List<String> list = statuses.get(id);
		if (list == null) {
			list = new CopyOnWriteArrayList<String>();
			statuses.put(id, list);
		}
		return list;
	}

	/**
	 * 广告统计
	 * 
	 * @param type
	 *            0 加载, 1 展示, 2 点击
	 * @param result
	 *            1 成功, 0 失败
	 */
	public void onADTJ(ADParam adParam, int type, int result) {
		Map map = new HashMap();
		map.put("type", String.valueOf(type));
		map.put("result", String.valueOf(result));
		// A null ADParam still sends an event, with empty code and id.
		map.put("code", adParam == null ? "" : adParam.getCode());
		map.put("id", adParam == null ? "" : String.valueOf(adParam.getId()));
		EventTracker.trackEvent("_DESelf_AD", map);
	}
}
