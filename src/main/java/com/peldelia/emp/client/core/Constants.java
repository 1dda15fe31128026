/*
 * Process-wide screen density value, 160 until some code assigns another.
 */
package com.peldelia.emp.client.core;

public class Constants {

	/** 屏幕dpi */
	public static int DPI_CODE = 160;
}
