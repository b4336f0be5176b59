/*
 * Keeps the application instance in a static field set in onCreate, so getApplication returns null
 * before that, and turns every tracking call into a debug log line prefixed with the tracker id,
 * which stays empty until setTrackerId.
 */
package sk.zalmezo.framework;

import android.app.Application;

import sk.zalmezo.framework.helpers.Logger;

/**
 * The application object, reachable statically; analytics calls are recorded to the log.
 */
public class ApplicationFramework extends Application
{
	private static ApplicationFramework application;
	private static String trackerId = "";

	@Override
	public void onCreate()
	{
		super.onCreate();
		application = this;
	}

	public static ApplicationFramework getApplication()
	{
		return application;
	}

	public static void setTrackerId(String id)
	{
		trackerId = id;
	}

	public static void trackAction(String category, String action)
	{
		Logger.log("Track " + trackerId + " action : " + category + " / " + action);
	}

	public static void trackScreen(String name)
	{
		Logger.log("Track " + trackerId + " screen : " + name);
	}

	public static void trackSpeed(String category, String name, long millis)
	{
		Logger.log("Track " + trackerId + " speed : " + category + " / " + name + " = " + millis + " ms");
	}
}
