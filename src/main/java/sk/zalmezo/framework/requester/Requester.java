/*
 * Sends a Request as an HTTP POST over HttpURLConnection and reads the reply. request() runs the
 * full sequence. connect opens and configures the connection held in urlConnection. A
 * writeToConnection variant sends either the URL-encoded fields or a multipart body with the
 * attachment file. readFromConnection then collects the reply text, disconnectConnection ends the
 * exchange, and the text is parsed as a JSON object. Because every step shares urlConnection,
 * connect must come first and the body must be written before the reply is read. Most errors are
 * logged and turned into false, null or an empty string rather than thrown.
 */
package sk.zalmezo.framework.requester;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONObject;

import sk.zalmezo.framework.helpers.Logger;

public class Requester
{
	/**
	 * Set by connect and used by every other method. It stays null until a connect call gets as
	 * far as opening a connection.
	 */
	protected HttpURLConnection urlConnection;

	public void connect(Request request)
	{
		URL url;
		try
		{
			url = new URL(request.getUrl());
			Logger.log("Connecting to URL : " + request.getUrl());

			urlConnection = (HttpURLConnection) url.openConnection();

			urlConnection.setDoInput(true);
			// Output must be enabled, or getOutputStream refuses to send a request body.
			urlConnection.setDoOutput(true);
			urlConnection.setConnectTimeout(request.getTimeout());
			urlConnection.setReadTimeout(request.getTimeout());
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The method and headers must be set before the connection is established. Later
			// writes open the stream, and after that these settings can no longer change.
			urlConnection.setRequestMethod("POST");

		} catch (Exception e)
		{
			Logger.log("Error connecting to server...");
			e.printStackTrace();
		}
	}

	/**
	 * Returns false if there is no connection or if writing fails. The log line decodes the body
	 * so that values are readable.
	 */
	public boolean writeToConnection(Request request)
	{
		if (urlConnection == null)
			return false;

		try
		{
			DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
			
			String data = request.getAsText();
			Logger.log("Writing to connection : " + URLDecoder.decode(data, "UTF-8"));
			// writeBytes sends one byte per char, which fits the ASCII text produced by URL
			// encoding.
			wr.writeBytes(data);

			wr.flush();
			// Closing the output stream ends the request body. The reply is read afterwards
			// through getInputStream.
			wr.close();
		} catch (Exception e)
		{
			Logger.log("Error writing to connection...");
			e.printStackTrace();
			return false;
		}

		return true;
	}
	
	/**
	 * Sends an already built body as it is, for callers that do not use Request fields.
	 */
	public boolean writeToConnection(String data)
	{
		if (urlConnection == null)
			return false;

		try
		{
			DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());

			Logger.log("Writing to connection : " + data);
			wr.writeBytes(data);

			wr.flush();
			wr.close();
		} catch (Exception e)
		{
			Logger.log("Error writing to connection...");
			e.printStackTrace();
			return false;
		}

		return true;
	}
	
	/**
	 * Copies the raw reply body into filePath in chunks of up to 4096 bytes. Any exception makes
	 * it return false.
	 */
	public boolean readDataFromConnection(String filePath)
	{
		try
		{
			InputStream stream = urlConnection.getInputStream();
			
			FileOutputStream fileStream = new FileOutputStream(filePath);
			
			byte[] buffer = new byte[4096]; // Adjust if you want
			int read;
			
			while ((read = stream.read(buffer)) != -1)
			{
				fileStream.write(buffer, 0, read);
			}
			
			stream.close();
			fileStream.close();
		} catch (Exception e)
		{
			Logger.log("Error reading data from connection...");
			e.printStackTrace();
			return false;
		}
		
		return true;
	}

	/**
	 * Builds a multipart body: one form-data part per Request property, then a part named "file"
	 * holding the file's bytes, then the closing delimiter. The headers are set before
	 * getOutputStream because the connection is established at that call. The Content-Type set
	 * here replaces the form-urlencoded type set by connect.
	 */
	public boolean writeToConnection(Request request, String filePath)
	{
		if (urlConnection == null)
			return false;
		
		try
		{
			String lineEnd = "\r\n";
			String twoHyphens = "--";
			String boundary =  "*****";
			
			File file = new File(filePath);
			FileInputStream fileInputStream = new FileInputStream(file);

			urlConnection.setRequestProperty("Connection", "Keep-Alive");
			urlConnection.setRequestProperty("ENCTYPE", "multipart/form-data");
			// The server splits parts on "--" plus this boundary, so the boundary here must match
			// the delimiter lines written below.
			urlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			urlConnection.setRequestProperty("file", file.getName());
			
			DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
			
			for (Map.Entry<String, String> entry : request.getProperties().entrySet())
			{
				wr.writeBytes(twoHyphens + boundary + lineEnd);
		        wr.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + lineEnd).getBytes("UTF-8"));
		        wr.writeBytes(lineEnd);
		        // Part names and values are written as UTF-8 bytes, so non-ASCII text keeps all of
		        // its bytes.
		        wr.write((entry.getValue() + lineEnd).getBytes("UTF-8"));
			}
			
			wr.writeBytes(twoHyphens + boundary + lineEnd);
			wr.write(("Content-Disposition: form-data; name=\"file\";filename=\"" + file.getName() + "\"" + lineEnd).getBytes("UTF-8"));
			wr.writeBytes(lineEnd);

			// Chunks are at most 1024 bytes and sized by available(). Example: a 2500-byte file is
			// sent as 1024, 1024 and 452 bytes. Then available() is 0, read of length 0 returns 0,
			// and the loop ends.
			int bytesAvailable = fileInputStream.available();

			int bufferSize = Math.min(bytesAvailable, 1024); // tahanie po 1kb
			byte[] buffer = new byte[bufferSize];

			int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

			// read file and write it into form...
			
			while (bytesRead > 0)
			{
				wr.write(buffer, 0, bytesRead);
				bytesAvailable = fileInputStream.available();
				bufferSize = Math.min(bytesAvailable, 1024);
				bytesRead = fileInputStream.read(buffer, 0, bufferSize);
			}

			// send multipart form data necesssary after file data...
			fileInputStream.close();
			wr.writeBytes(lineEnd);
			// The delimiter with the trailing "--" marks the end of the multipart body.
			wr.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

			wr.flush();
			wr.close();
		} catch (Exception e)
		{
			Logger.log("Error writing to connection...");
			e.printStackTrace();
			return false;
		}
		
		return true;
	}

	/**
	 * Joins the reply lines with "\n" and drops the final line break. Returns "" when there is no
	 * connection and null when reading fails.
	 */
	public String readFromConnection()
	{
		if (urlConnection == null)
			return "";

		BufferedReader reader = null;

		try
		{
			reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

			String data = "";
			String inputLine;
			
			while ((inputLine = reader.readLine()) != null)
			{
				// A separator is added only between lines, never before the first one.
				if (!data.equals(""))
					data += "\n";

				data += inputLine;
				
				Logger.log("Received : " + inputLine);
			}

			return data;

		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
			
		} finally
		{
			// Runs on both the return path and the error path. A failure while closing is ignored.
			if (reader != null)
			{
				try
				{
					reader.close();
				} catch (final IOException e)
				{
					
				}
			}
		}
	}
	
	/**
	 * Same copy as readDataFromConnection, but it flushes the file and reports failure only in the
	 * log.
	 */
	public void readFileFromConnection(String filePath)
	{
		try
		{
			InputStream stream = urlConnection.getInputStream();
			
			FileOutputStream fileStream = new FileOutputStream(filePath);
			
			byte[] buffer = new byte[4096]; // Adjust if you want
			int read;
			
			while ((read = stream.read(buffer)) != -1)
				fileStream.write(buffer, 0, read);
			
			stream.close();

			fileStream.flush();
			fileStream.close();
		} catch (Exception e)
		{
			Logger.log("Error reading file from connection...");
			e.printStackTrace();
		}
	}

	public void disconnectConnection()
	{
		if (urlConnection != null)
			urlConnection.disconnect();
	}

	/**
	 * Runs one full exchange. Returns null if no connection opens, if writing fails, or if the
	 * reply does not parse. A non-empty attachment path selects the multipart upload.
	 */
	public JSONObject request(Request request)
	{
		connect(request);

		if (urlConnection == null)
			return null;

		if (request.getAttachmentPath().equals(""))
		{
			if (!writeToConnection(request))
				return null;
		} else
		{
			if (!writeToConnection(request, request.getAttachmentPath()))
				return null;
		}
		
		String data = readFromConnection();
		
		// Disconnecting before parsing is possible because the whole reply text is already in
		// memory.
		disconnectConnection();
		
		try
		{
			// Text that is not a JSON object makes the constructor throw. The exception is caught
			// and the method returns null.
			return new JSONObject(data);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
}
