/*
 * Robolectric shadow for a hidden platform class. It answers that no intent is a sandbox activity
 * intent, so a child activity starts as an ordinary one.
 */
package com.peldelia.emp.client;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Host fix: Robolectric's SDK 35 ActivityThread asks this when LocalActivityManager starts a child. */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
