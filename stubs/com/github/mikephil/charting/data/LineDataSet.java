/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting.data.LineDataSet): a series with its
 * label and the styling the app sets, kept so that a test can read it.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet
{
	/**
	 * Only the line mode the app uses.
	 */
	public enum Mode
	{
		LINEAR
	}

	private final List<Entry> entries;
	private final String label;
	private Mode mode = Mode.LINEAR;
	/**
	 * These defaults are black lines of width 1 at full fill alpha, while the real data set starts
	 * light blue, with width 2.5 and fill alpha 85, so a test should compare only values the app
	 * sets.
	 */
	private int color = 0xff000000;
	private float lineWidth = 1f;
	private int highLightColor = 0xff000000;
	private int circleColor = 0xff000000;
	private int circleHoleColor = 0xffffffff;
	private int fillColor = 0xff000000;
	private int fillAlpha = 255;
	private boolean drawFilled = false;
	private boolean drawCircles = true;
	private boolean drawCircleHole = true;
	private boolean drawValues = true;
	private boolean highlightEnabled = true;
	private boolean drawVerticalHighlightIndicator = true;

	public LineDataSet(List<Entry> entries, String label)
	{
		this.entries = entries;
		this.label = label;
	}

	@Override
	public String getLabel()
	{
		return label;
	}

	@Override
	public int getEntryCount()
	{
		return entries.size();
	}

	@Override
	public Entry getEntryForIndex(int index)
	{
		return entries.get(index);
	}

	public void setMode(Mode mode)
	{
		this.mode = mode;
	}

	@Override
	public Mode getMode()
	{
		return mode;
	}

	public void setColor(int color)
	{
		this.color = color;
	}

	@Override
	public int getColor()
	{
		return color;
	}

	/**
	 * This stores the width as given, while the real data set clamps it to 0–10 and converts it
	 * from dp to pixels.
	 */
	public void setLineWidth(float width)
	{
		lineWidth = width;
	}

	@Override
	public float getLineWidth()
	{
		return lineWidth;
	}

	public void setHighLightColor(int color)
	{
		highLightColor = color;
	}

	public int getHighLightColor()
	{
		return highLightColor;
	}

	public void setCircleColor(int color)
	{
		circleColor = color;
	}

	public int getCircleColor()
	{
		return circleColor;
	}

	public void setCircleColorHole(int color)
	{
		circleHoleColor = color;
	}

	public int getCircleHoleColor()
	{
		return circleHoleColor;
	}

	public void setFillColor(int color)
	{
		fillColor = color;
	}

	@Override
	public int getFillColor()
	{
		return fillColor;
	}

	public void setFillAlpha(int alpha)
	{
		fillAlpha = alpha;
	}

	@Override
	public int getFillAlpha()
	{
		return fillAlpha;
	}

	public void setDrawFilled(boolean filled)
	{
		drawFilled = filled;
	}

	@Override
	public boolean isDrawFilledEnabled()
	{
		return drawFilled;
	}

	public void setDrawCircles(boolean enabled)
	{
		drawCircles = enabled;
	}

	public boolean isDrawCirclesEnabled()
	{
		return drawCircles;
	}

	public void setDrawCircleHole(boolean enabled)
	{
		drawCircleHole = enabled;
	}

	public boolean isDrawCircleHoleEnabled()
	{
		return drawCircleHole;
	}

	public void setDrawValues(boolean enabled)
	{
		drawValues = enabled;
	}

	public boolean isDrawValuesEnabled()
	{
		return drawValues;
	}

	public void setHighlightEnabled(boolean enabled)
	{
		highlightEnabled = enabled;
	}

	public boolean isHighlightEnabled()
	{
		return highlightEnabled;
	}

	/**
	 * Only the vertical indicator is kept.
	 */
	public void setDrawHighlightIndicators(boolean enabled)
	{
		drawVerticalHighlightIndicator = enabled;
	}

	public void setDrawVerticalHighlightIndicator(boolean enabled)
	{
		drawVerticalHighlightIndicator = enabled;
	}

	public boolean isVerticalHighlightIndicatorEnabled()
	{
		return drawVerticalHighlightIndicator;
	}
}
