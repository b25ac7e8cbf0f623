/*
 * Returns the shared insights singleton's current user insights, serialized as a JSON string.
 */
package com.dralatec.highway.unity;

import com.dralatec.insights.DralatecUserInsights;

public class DralatecInsights {

    public static String getUserInsights() {
		DralatecUserInsights userInsights = com.dralatec.insights.DralatecInsights.getInstance().getUserInsights();
		return userInsights.toJSONObject().toString();
	}
}
