/*
 * Static helpers for blank checks, size scaling by GlobalManager's factors, foreground detection
 * and the screen-to-design ratio.
 */
package com.peldelia.emp.client.uitl;

import android.app.ActivityManager;
import android.content.Context;
import android.util.DisplayMetrics;

import com.peldelia.emp.client.manager.GlobalManager;

import java.util.List;

public class Tools {

	/**
	 * null、""与"null"均视为空
	 */
	public static boolean isStrEmpty(String str) {
		return str == null || str.length() == 0 || "null".equals(str);
	}

	public static int dip2px(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// For example, 10 dp at density 2.0 and proportion 1.5 gives 30.5, which is cut to 30; the
		// added 0.5 rounds positive results to the nearest integer.
		return (int) (dp * density * GlobalManager.dpProportion + 0.5f);
	}

	public static int dip2px(Context context, String dp) {
		return dip2px(context, Integer.parseInt(dp.trim()));
	}

	public static float adapterSP(int sp) {
		return sp * GlobalManager.spProportion;
	}

	public static boolean isAppOnForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo p : processes) {
			if (p.processName.equals(context.getPackageName())
					&& p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 屏幕宽高(dp)与设计基准的比例，取较小者
	 */
	public static float calculateDpProportion(Context context, float baseDpX, float baseDpY) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float x = dm.widthPixels / dm.density / baseDpX;
		float y = dm.heightPixels / dm.density / baseDpY;
		// For example, 1600x2560 px at density 2 is 800x1280 dp. 800/360 is 2.22 and 1280/640 is
		// 2.0, so the result is 2.0, which keeps both dimensions inside the screen.
		return Math.min(x, y);
	}
}
