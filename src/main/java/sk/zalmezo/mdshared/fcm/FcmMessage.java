package sk.zalmezo.mdshared.fcm;

/**
 * Trieda predstavuje spravu prijatu z FCM
 *
 */
public class FcmMessage
{
	/**
	 * Fields are filled from the FCM payload; unread counts stay 0 when absent.
	 */
	public String msgId;
	public String autoId;
	public String dispecerId;
	public String ecv;
	public String msg;
	public int messagesUnreadCount = 0;
	public int autoUnreadCount = 0;
	
	public FcmMessage()
	{
	}
}
