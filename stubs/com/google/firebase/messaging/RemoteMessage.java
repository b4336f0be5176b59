/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.RemoteMessage): a pushed
 * message carrying the data map, built with the Builder as the real one allows.
 */
package com.google.firebase.messaging;

import android.content.Intent;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage
{
	private final Map<String, String> data;
	private final String messageType;

	private RemoteMessage(Map<String, String> data, String messageType)
	{
		this.data = Collections.unmodifiableMap(new LinkedHashMap<>(data));
		this.messageType = messageType;
	}

	/**
	 * An Intent whose extras are the data entries, as strings.
	 */
	public Intent toIntent()
	{
		Intent intent = new Intent();
		for (Map.Entry<String, String> entry : data.entrySet())
			intent.putExtra(entry.getKey(), entry.getValue());
		return intent;
	}

	/**
	 * Null for an ordinary data message.
	 */
	public String getMessageType()
	{
		return messageType;
	}

	public static class Builder
	{
		private final Map<String, String> data = new LinkedHashMap<>();
		private String messageType;

		/**
		 * The destination is required by the real builder; the stand-in does not use it.
		 */
		public Builder(String to)
		{
		}

		public Builder setData(Map<String, String> data)
		{
			this.data.clear();
			this.data.putAll(data);
			return this;
		}

		public Builder addData(String key, String value)
		{
			data.put(key, value);
			return this;
		}

		public Builder setMessageType(String messageType)
		{
			this.messageType = messageType;
			return this;
		}

		public RemoteMessage build()
		{
			return new RemoteMessage(data, messageType);
		}
	}
}
