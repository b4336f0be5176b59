/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting.charts.LineChart), a renderer that is
 * not served here: a plain View that keeps the data, description and axes it is given and draws
 * nothing, so that a test can read what the app would chart.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;

/**
 * The real chart recalculates its value ranges when setData is called; this one only stores the
 * data.
 */
public class LineChart extends View
{
	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis();
	private Description description;
	private LineData data;

	public LineChart(Context context)
	{
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setData(LineData data)
	{
		this.data = data;
	}

	public LineData getData()
	{
		return data;
	}

	public void setDescription(Description description)
	{
		this.description = description;
	}

	public XAxis getXAxis()
	{
		return xAxis;
	}

	public YAxis getAxisLeft()
	{
		return axisLeft;
	}
}
