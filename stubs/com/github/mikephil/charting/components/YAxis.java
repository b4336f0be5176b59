/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting.components.YAxis): what
 * LineChart.getAxisLeft returns.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase
{
}
