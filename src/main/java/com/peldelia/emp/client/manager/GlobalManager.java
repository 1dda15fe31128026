/*
 * Holds screen adaptation factors as shared static fields and, after init, a density bucket name
 * for the device.
 */
package com.peldelia.emp.client.manager;

import com.peldelia.emp.client.core.Constants;

/**
 * 全局适配参数
 */
public class GlobalManager {

	/** 设计基准宽高(dp) */
	public static float baseDpX = 360;
	public static float baseDpY = 640;

	public static float dpProportion = 1;
	public static float spProportion = 1;

	private static String dpiMode;

	public static void init() {
		int dpi = Constants.DPI_CODE;
		// For example, 280 dpi falls in "xhdpi" and anything above 320 is "xxhdpi"; getDpiMode
		// returns null before init.
		if (dpi <= 160) {
			dpiMode = "mdpi";
		} else if (dpi <= 240) {
			dpiMode = "hdpi";
		} else if (dpi <= 320) {
			dpiMode = "xhdpi";
		} else {
			dpiMode = "xxhdpi";
		}
	}

	public static String getDpiMode() {
		return dpiMode;
	}
}
