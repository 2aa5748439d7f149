/*
 * Holds a static helper, printMap, whose body takes no action on its arguments.
 */
package com.td.macaupay.sdk.util;

import java.util.Map;

public class Utils {
	public static void printMap(String key, Map<?, ?> map) {
	}
}
