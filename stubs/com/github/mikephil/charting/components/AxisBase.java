/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting.components.AxisBase): an axis of the
 * stand-in LineChart, keeping its range and value formatter.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase
{
	private float axisMinimum = Float.NaN;
	private float axisMaximum = Float.NaN;
	private IAxisValueFormatter valueFormatter;

	public void setAxisMinimum(float min)
	{
		axisMinimum = min;
	}

	public float getAxisMinimum()
	{
		return axisMinimum;
	}

	public void setAxisMaximum(float max)
	{
		axisMaximum = max;
	}

	public float getAxisMaximum()
	{
		return axisMaximum;
	}

	public void setValueFormatter(IAxisValueFormatter formatter)
	{
		valueFormatter = formatter;
	}

	/**
	 * This returns null until a formatter is set; the real getter falls back to a default
	 * formatter.
	 */
	public IAxisValueFormatter getValueFormatter()
	{
		return valueFormatter;
	}
}
