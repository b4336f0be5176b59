/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting.components.Description): the chart's
 * description, of which the app only switches off the display.
 */
package com.github.mikephil.charting.components;

public class Description
{
	private boolean enabled = true;

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean isEnabled()
	{
		return enabled;
	}
}
