/*
 * Downloads the PDF user guide for the current language and app version into the attachments
 * folder, unless a non-empty copy is already there. Stale "guide." files with any other name are
 * deleted first. The download is written to a ".part" file and renamed only once the stream has
 * ended, so an interrupted transfer never sits under the final name. getGuideFileName and
 * getUrlPath build the local name and the server path from the same language and version strings.
 * On success, handler message 55 is sent.
 */
package sk.zalmezo.mdshared.threads;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.framework.helpers.Logger;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;

public class GuideGetter extends Thread
{
	@Override
	public void run()
	{
		try
		{
			Logger.log("Guide download started...");

			String fileName = getGuideFileName();

			// The local name holds language, major and minor version, so any change of these three
			// leads to a new download.
			String filePath = ActivityMD.ATTACHMENTS.toString() + "/" + fileName;

			// not last revision - delete others
			for (File file : new File(ActivityMD.ATTACHMENTS.toString()).listFiles())
				if (file.isFile() && !file.getName().equals(fileName) && file.getName().startsWith("guide."))
					file.delete();

			// check, whether file already exists
			File f = new File(filePath);
			// An existing non-empty file ends the thread early, and no handler message is sent in
			// that case.
			if (f.exists() && f.length() != 0)
				return;

			URL url = new URL(getUrlPath());
			URLConnection connection = url.openConnection();

			InputStream input = connection.getInputStream();
			// Data goes to "<name>.part" first; only the rename below gives it the name the
			// existence check looks for.
			File partFile = new File(filePath + ".part");
			FileOutputStream output = new FileOutputStream(partFile);

			byte data[] = new byte[4096];
			int count;
			while ((count = input.read(data)) != -1)
			{
				output.write(data, 0, count);
				// Logs each chunk that was read, up to 4096 bytes per chunk.
				Logger.log("Guide part size : " + count + "...");
			}

			input.close();
			output.flush();
			output.close();

			// renameTo reports failure by returning false, so it is turned into an exception to
			// reach the error log below.
			if (!partFile.renameTo(f))
				throw new IOException("Guide file could not be stored");

			Logger.log("Guide downloaded...");
			ActivityMD.sendHandlerMessage(new HandlerMessage(55));
		}
		catch (Exception ex)
		{
			// Any failure, from network, file or rename, ends here: it is logged and printed, and
			// no handler message is sent.
			Logger.log("Guide download error...");
			ex.printStackTrace();
		}
	}

	/**
	 * For example, language "sk" with major version 2 and minor version 5 gives
	 * "guide.sk.2.5.pdf".
	 */
	public static String getGuideFileName()
	{
		return "guide." + ApplicationMD.getSettingsApplication().language.getValue()
			+ "." + ApplicationMD.getApplication().getString(R.string.versionMajor)
			+ "." + ApplicationMD.getApplication().getString(R.string.versionMinor) + ".pdf";
	}

	/**
	 * The base comes from the "md.server" system property, with a built-in default; the document
	 * path depends on dispatcher or driving mode and on the language.
	 */
	public static String getUrlPath()
	{
		String path;
		/**
		 * Dispatching
		 */
		if (ApplicationMD.isModeDispatcher())
		{
			// Only "sk" selects the Manual document; every other language gets the User-Guide
			// document.
			if (ApplicationMD.getSettingsApplication().language.getValue().equals("sk"))
				path = System.getProperty("md.server", "https://vendor.example") + "/images/docs/Manual-Mobilna-aplikacia-Dispatch-";
			else
				path = System.getProperty("md.server", "https://vendor.example") + "/images/docs/User-Guide-Mobilna-aplikacia-Dispatch-";
		}
		// driving
		else
		{
			if (ApplicationMD.getSettingsApplication().language.getValue().equals("sk"))
				path = System.getProperty("md.server", "https://vendor.example") + "/images/docs/Manual-Mobilna-aplikacia-pre-vodica-";
			else
				path = System.getProperty("md.server", "https://vendor.example") + "/images/docs/User-Guide-Mobilna-aplikacia-pre-vodica-";
		}

		// Unlike the local file name, the remote name has no language part, only
		// "major.minor.pdf".
		return path
			+ ApplicationMD.getApplication().getString(R.string.versionMajor)
			+ "." + ApplicationMD.getApplication().getString(R.string.versionMinor) + ".pdf";
	}
}
