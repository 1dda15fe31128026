/*
 * Process-wide unread message count, a mutable static starting at 0.
 */
package com.peldelia.emp.client.core.component.msg;

public class PushService {

	/** 未读消息数量 */
	public static int UNREAD_MSG_NUMBER = 0;
}
