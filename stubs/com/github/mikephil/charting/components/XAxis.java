/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting.components.XAxis): what
 * LineChart.getXAxis returns.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase
{
}
