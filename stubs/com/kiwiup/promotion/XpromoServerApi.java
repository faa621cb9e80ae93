// Stand-in for the cross-promotion library's server calls: calls no server; keeps each report it is
// given, readable by tests.
package com.kiwiup.promotion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class XpromoServerApi {
	private static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

	/** Test hook: the popup reports sent so far ("<appId>|<userId>|<level>|<payer>|<accepted>"). */
	public static List<String> getReports() {
		synchronized (reports) {
			return new ArrayList<String>(reports);
		}
	}

	public static void xpromoAfterPopupShown(String appId, Object promoGame, String userId, String email,
			String deviceId, Long level, int payerStatus, Object extra, boolean accepted, boolean isQa) {
		reports.add(appId + "|" + userId + "|" + level + "|" + payerStatus + "|" + accepted);
	}
}
