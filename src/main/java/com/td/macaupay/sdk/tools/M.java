package com.td.macaupay.sdk.tools;

import android.content.Context;

/**
 * 按名称查找资源id（SDK不依赖宿主的R类）
 */
public class M {

	/**
	 * @param name 资源名称，如 "mpsdk_main_layout"
	 * @param type 资源类型，如 "layout"、"id"、"string"、"drawable"、"style"
	 * @return 资源id，找不到时为0
	 */
	public static int findIdByName(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
