/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting.interfaces.datasets.ILineDataSet):
 * a series of a line chart, read through the getters of the real interface.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * This declares only a few of the real interface's many getters.
 */
public interface ILineDataSet
{
	String getLabel();

	int getEntryCount();

	Entry getEntryForIndex(int index);

	int getColor();

	float getLineWidth();

	LineDataSet.Mode getMode();

	boolean isDrawFilledEnabled();

	int getFillColor();

	int getFillAlpha();
}
