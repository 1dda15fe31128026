/*
 * Returns the display density in dots per inch, for example 320 on an xhdpi screen.
 */
package com.peldelia.emp.client.uitl;

import android.content.Context;

public class Act {

	public static int getScreenDPI(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}
}
