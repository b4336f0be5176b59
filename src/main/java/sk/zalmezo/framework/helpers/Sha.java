/*
 * Hashes the UTF-8 bytes of the text with SHA-1 and writes each byte as two hex digits; any
 * failure, a null text included, prints the stack trace and returns "".
 */
package sk.zalmezo.framework.helpers;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * SHA-1 of a text as 40 lowercase hex digits.
 */
public class Sha
{
	public static String getSha1(String text)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest)
			{
				// For a negative byte %02x prints its unsigned value, e.g. -1 gives "ff", so every
				// byte adds exactly two digits.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}
}
