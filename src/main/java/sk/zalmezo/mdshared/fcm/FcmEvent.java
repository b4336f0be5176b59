package sk.zalmezo.mdshared.fcm;

/**
 * Trieda predstavuje event prijaty z FCM
 *
 */
public class FcmEvent
{
	/**
	 * Fields are filled from the FCM payload; counts stay 0 when absent.
	 */
	public String id;
	public String ecv;
	public String autoId;
	public String msg;
	public String type;
	public int eventsCount = 0;
	public int autoEventsCount = 0;
	
	public FcmEvent()
	{
	}
}
