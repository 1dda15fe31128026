// Stand-in for JPush's Android client (not served by any registry).
package cn.jpush.android.data;

public class JPushLocalNotification {

	private long builderId;
	private long broadcastTime;
	private String content;
	private String extras;
	private long notificationId;
	private String title;

	public void setBuilderId(long builderId) {
		this.builderId = builderId;
	}

	public void setBroadcastTime(long broadcastTime) {
		this.broadcastTime = broadcastTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getExtras() {
		return extras;
	}

	public void setExtras(String extras) {
		this.extras = extras;
	}

	public long getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(long notificationId) {
		this.notificationId = notificationId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
