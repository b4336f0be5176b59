/*
 * Describes one POST request: its target URL, its timeout, an optional attachment path, and
 * ordered form fields that getAsText turns into a URL-encoded body.
 */
package sk.zalmezo.framework.requester;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request
{
	/**
	 * Insertion order is kept, so fields appear in the body in the order they were set. Setting an
	 * existing key again replaces its value but keeps its first position.
	 */
	private LinkedHashMap<String, String> properties;
	
	/**
	 * Default timeout in milliseconds. Requester applies it to both the connect and the read
	 * timeout.
	 */
	public final static int TIMEOUT = 15000;

	public LinkedHashMap<String, String> getProperties()
	{
		return properties;
	}

	private int timeout;
	/**
	 * The empty string means no attachment. Requester.request compares against it to choose a
	 * plain form body or a multipart body.
	 */
	private String attachmentPath = "";
	private String url;
	
	public Request(String url)
	{
		this.setUrl(url);
		this.setTimeout(TIMEOUT);
		
		properties = new LinkedHashMap<String, String>();
	}

	public void setActionName(String actionName)
	{
		properties.put("actionName", actionName);
	}
	
	public void setProperty(String key, String value)
	{
		properties.put(key, value);
	}

	/**
	 * Only values are URL-encoded; keys go in unchanged. Example: actionName=login and user="a b"
	 * give "actionName=login&user=a+b".
	 */
	public String getAsText()
	{
		String data = "";

		for (Iterator<Map.Entry<String, String>> itr = properties.entrySet().iterator(); itr.hasNext();)
		{
			if (!data.equals(""))
				data += "&";
			
			Map.Entry<String, String> entry = itr.next();
			try
			{
				data += entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "UTF-8");
			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		
		return data;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public int getTimeout()
	{
		return timeout;
	}

	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}
	
	public String getAttachmentPath()
	{
		return attachmentPath;
	}
	
	public void setAttachmentName(String path)
	{
		this.attachmentPath = path;
	}
}
