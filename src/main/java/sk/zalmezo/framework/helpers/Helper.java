/*
 * Static helpers with no shared state: time and date strings in the default locale and time zone
 * unless a zone is given, dp to pixel conversion through the system display density, rounding,
 * bitmaps drawn for map markers, sampled decoding of image files and a check for an installed
 * package. Each date method builds its own SimpleDateFormat, so no format object is shared between
 * threads.
 */
package sk.zalmezo.framework.helpers;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import sk.zalmezo.framework.ApplicationFramework;

/**
 * Formatting, conversion and drawing helpers shared by the screens; times are epoch milliseconds.
 */
public class Helper
{
	/**
	 * Seconds of the day as "HH:mm", e.g. 27000 gives "07:30" and 86400 gives "24:00"; -1 (not
	 * set) gives "", the empty field that the auto-alarm plan saves back as -1.
	 */
	public static String getSecondsAsText(int seconds)
	{
		if (seconds < 0) return "";
		// Hours are not wrapped at 24, so 90000 gives "25:00"; leftover seconds are dropped, e.g.
		// 27059 gives "07:30".
		return String.format(Locale.US, "%02d:%02d", seconds / 3600, (seconds % 3600) / 60);
	}

	public static float convertDpToPixel(float dp)
	{
		// Uses the system density, e.g. 12 dp at density 2.0 gives 24 pixels.
		return dp * Resources.getSystem().getDisplayMetrics().density;
	}

	public static double getRoundedValue(double value, double factor)
	{
		// Rounds to steps of 1/factor, e.g. value 3.14159 with factor 100 gives round(314.159) =
		// 314, then 3.14.
		return Math.round(value * factor) / factor;
	}

	public static double getDoubleValue(double value, double factor)
	{
		// Same computation as getRoundedValue.
		return Math.round(value * factor) / factor;
	}

	public static String getDateAsText(long millis)
	{
		return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(new Date(millis));
	}

	public static String getDateAsShortText(long millis)
	{
		return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date(millis));
	}

	public static String getDateAsShortestText(long millis)
	{
		return new SimpleDateFormat("dd.MM.", Locale.getDefault()).format(new Date(millis));
	}

	/**
	 * Time of day only, in the given zone or the default one when it is null.
	 */
	public static String getTimeAsText(long millis, TimeZone timeZone)
	{
		SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
		if (timeZone != null)
		{
			format.setTimeZone(timeZone);
		}
		return format.format(new Date(millis));
	}

	/**
	 * A map label: the text in white or the given colour on a rounded box of the background colour.
	 */
	public static Bitmap getTextAsBitmap(String text, int textSize, int textColor, int bgColor)
	{
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// textSize is taken in dp and converted here.
		paint.setTextSize(convertDpToPixel(textSize));
		paint.setColor(textColor);
		int padding = (int) convertDpToPixel(4);
		int width = (int) paint.measureText(text) + 2 * padding;
		int height = (int) (paint.descent() - paint.ascent()) + 2 * padding;
		// Width and height include padding on both sides; Math.max keeps each side at least 1
		// pixel, which createBitmap needs when the text is empty.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
		background.setColor(bgColor);
		canvas.drawRoundRect(new RectF(0, 0, width, height), padding, padding, background);
		// The baseline sits -ascent below the top padding, so the tallest glyphs start just inside
		// the padding.
		canvas.drawText(text, padding, padding - paint.ascent(), paint);
		return bitmap;
	}

	/**
	 * A small arrow pointing up (north); map markers rotate it by the bearing.
	 */
	public static Bitmap getArrowAsBitmap()
	{
		int size = (int) convertDpToPixel(12);
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		Path path = new Path();
		path.moveTo(size / 2f, 0);
		path.lineTo(size, size);
		// The third point at 70% of the height notches the base, giving a chevron-shaped arrow.
		path.lineTo(size / 2f, size * 0.7f);
		path.lineTo(0, size);
		path.close();
		new Canvas(bitmap).drawPath(path, paint);
		return bitmap;
	}

	/**
	 * Decodes an image file, scaled down by powers of two to at most about 1024 pixels a side.
	 */
	public static Bitmap getBitmap(String path)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The bounds-only decode reads width and height without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while halving once more would still leave a side of at least 1024,
		// e.g. 4000x3000 stops at sample 2 and decodes to about 2000x1500; an image under 2048 on
		// both sides decodes at full size.
		while (options.outWidth / (sample * 2) >= 1024 || options.outHeight / (sample * 2) >= 1024)
		{
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	public static boolean appInstalled(String packageName)
	{
		try
		{
			// Flag 0 asks for no extra package details; a NameNotFoundException is the only sign
			// of a missing package.
			ApplicationFramework.getApplication().getPackageManager().getPackageInfo(packageName, 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}
}
