/*
 * Reads two switches from Sys.conf: spy() needs "true" in any letter case under the package-name
 * key, and spyHistory() needs spy() plus an exact lowercase "true" under that key with ".history"
 * appended.
 */
package com.github.dormevel.si.spy;

import com.github.dormevel.common.Sys;

public class SpyUtils {
	private static final String SPY_KEY = SpyUtils.class.getPackage().getName();
	private static final String SPY_HISTORY_KEY = SPY_KEY + ".history";

	public static boolean spy() {
		return "true".equalsIgnoreCase(Sys.conf.getProperty(SPY_KEY));
	}

	public static boolean spyHistory() {
		return spy() ? "true".equals(Sys.conf.getProperty(SPY_HISTORY_KEY)) : false;
	}
}
