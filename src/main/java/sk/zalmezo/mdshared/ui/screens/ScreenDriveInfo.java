/*
 * Shows the statistics of one drive (vehicle, driver, start and end, note, distance, duration,
 * speeds, fuel, driving mark, engine hours), followed by one line chart per graph attached to the
 * drive. onShowing sets the tabs, title and vehicle description and calls draw(). onDrawing fills
 * the item_drive_stats layout. onRefresh instead publishes the drive as Drive.currentDrive and
 * starts ConnectorDriveStats for it. Most rows are hidden when their value holds the -1000 marker,
 * and some also when it is zero or empty. Charts are built 100 ms after the rows, and each chart
 * created is appended to the charts list.
 */
package sk.zalmezo.mdshared.ui.screens;

import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import sk.zalmezo.framework.helpers.Helper;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.items.Drive;
import sk.zalmezo.mdshared.items.Graph;
import sk.zalmezo.mdshared.items.GraphItem;
import sk.zalmezo.mdshared.items.GraphPoint;
import sk.zalmezo.mdshared.items.Vehicle;
import sk.zalmezo.mdshared.requester.ConnectorDriveStats;
import sk.zalmezo.mdshared.ui.components.DriveOneRow;

public class ScreenDriveInfo extends ScreenApplication {

	private Drive drive;
	/**
	 * Gets one entry per graph each time onDrawing runs; nothing in this class clears it, so
	 * repeated drawing keeps adding charts.
	 */
	private ArrayList<LineChart> charts = new ArrayList<>();

	public ScreenDriveInfo(Drive drive) {
		this.drive = drive;
	}

	@Override
	public void onShowing() {
		super.onShowing();
		showVehicleTabs();
		tabLogbook.activate();

		Vehicle vehicle = Vehicle.getCurrentVehicle();

		setTitle(ApplicationMD.getApplication().getString(R.string.title_drive_informations));
		setDescription((vehicle.getDescriptionText() != null) ? vehicle.getDescriptionText() : "");

		draw();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		new ScreenDrive(drive).show();
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		ActivityMD.startRefreshing();

		// The drive is made the shared current drive before the stats request is started for it.
		Drive.currentDrive = drive;

		new ConnectorDriveStats(drive).start();
	}

	@Override
	public void onDrawing() {
		super.onDrawing();
		ActivityMD.setContent(R.layout.item_drive_stats);

		Vehicle vehicle = Vehicle.getCurrentVehicle();

		if (vehicle != null) {
			((TextView) ActivityMD.getActivity().findViewById(R.id.stats_vehicle_value)).setText(vehicle.ecv.getValue() + " (" + vehicle.description.getValue() + ")");
		}

		// A driver equal to the literal string "null" is shown as the localized no-driver text
		// instead.
		String driver = drive.driver.getValue();

		if (driver.equals("null")) {
			driver = ActivityMD.getActivity().getResources().getString(R.string.no_driver);
		}

		((TextView) ActivityMD.getActivity().findViewById(R.id.stats_driver_value)).setText(driver);
		((TextView) ActivityMD.getActivity().findViewById(R.id.stats_from_value)).setText(DriveOneRow.getDateForDrive(drive.dateTimeFrom.getValue()) + " " + drive.placeFrom.getValue());
		((TextView) ActivityMD.getActivity().findViewById(R.id.stats_to_value)).setText(DriveOneRow.getDateForDrive(drive.dateTimeTo.getValue()) + " " + drive.placeTo.getValue());

		// An empty note hides the whole note row rather than showing a blank value.
		if (!drive.note.getValue().equals("")) {
			((TextView) ActivityMD.getActivity().findViewById(R.id.stats_note_value)).setText(drive.note.getValue());
		} else {
			((LinearLayout) ActivityMD.getActivity().findViewById(R.id.layout_stats_note)).setVisibility(View.GONE);
		}

		((TextView) ActivityMD.getActivity().findViewById(R.id.stats_tachometer_value)).setText(drive.tacho.getValue() + " km");
		((TextView) ActivityMD.getActivity().findViewById(R.id.stats_distance_value)).setText(drive.distance.getValue() + " km");
		((TextView) ActivityMD.getActivity().findViewById(R.id.stats_duration_value)).setText(drive.getDriveDuration());

		// Both -1000 and 0 hide the additional device row; any other value shows the duration from
		// getAdditionalDeviceDuration.
		if (drive.additionalDevice.getValue() == -1000 || drive.additionalDevice.getValue() == 0) {
			((LinearLayout) ActivityMD.getActivity().findViewById(R.id.layout_stats_additional_device)).setVisibility(View.GONE);
		} else {
			((TextView) ActivityMD.getActivity().findViewById(R.id.stats_additional_device_value)).setText(drive.getAdditionalDeviceDuration());
		}

		((TextView) ActivityMD.getActivity().findViewById(R.id.stats_max_speed_value)).setText(Helper.getDoubleValue(drive.averageSpeed.getValue(), 10.0) + " / " + drive.maxSpeed.getValue() + " km/h");

		if (drive.phmState.getValue() != -1000) {
			((TextView) ActivityMD.getActivity().findViewById(R.id.stats_phm_value)).setText(drive.phmState.getValue() + " l");
		} else {
			((LinearLayout) ActivityMD.getActivity().findViewById(R.id.layout_stats_phm)).setVisibility(View.GONE);
		}
		// Built from up to two parts. For example, an average of 6.5 and a total of 12 give "6.5
		// l/100km (12 l)", and a total alone gives " (12 l)" with a leading space. If neither part
		// is present, the string stays empty and the row is hidden.
		String consumptionValue = "";

		if ((drive.averageConsumption.getValue() != -1000) && (drive.averageConsumption.getValue() != 0)) {
			consumptionValue = drive.averageConsumption.getValue() + " l/100km";
		} 

		if (drive.consumption.getValue() != -1000) {
			consumptionValue += " (" + drive.consumption.getValue() + " l)";
		} 

		if (!consumptionValue.equals("")) {
			((TextView) ActivityMD.getActivity().findViewById(R.id.stats_consumption_value)).setText(consumptionValue);
		} else {
			((LinearLayout) ActivityMD.getActivity().findViewById(R.id.layout_stats_consumption)).setVisibility(View.GONE);
		}

		if (drive.driveMark.getValue() != -1000) {
			((TextView) ActivityMD.getActivity().findViewById(R.id.stats_drive_style_value)).setText("" + drive.driveMark.getValue());

			// Lower marks are better: below 2 is good, from 2 to below 4 is average, and 4 or more
			// is bad. For example, a mark of 3 gets mark_average.
			if (drive.driveMark.getValue() < 2) {
				ActivityMD.getActivity().findViewById(R.id.stats_drive_style_value).setBackgroundResource(R.drawable.mark_good);
			} else if (drive.driveMark.getValue() < 4) {
				ActivityMD.getActivity().findViewById(R.id.stats_drive_style_value).setBackgroundResource(R.drawable.mark_average);
			} else {
				ActivityMD.getActivity().findViewById(R.id.stats_drive_style_value).setBackgroundResource(R.drawable.mark_bad);
			}
		} else {
			ActivityMD.getActivity().findViewById(R.id.layout_stats_drive_style).setVisibility(View.GONE);
		}

		// Engine hours, when present, take the place of the tachometer row. Otherwise the hours
		// row is hidden, so one of the two rows is always hidden.
		if (drive.engineHours.getValue() != -1000) {
			ActivityMD.getActivity().findViewById(R.id.layout_stats_tachometer).setVisibility(View.GONE);
			((TextView) ActivityMD.getActivity().findViewById(R.id.stats_hours_value)).setText(Drive.getEngineHours(drive.engineHours.getValue()));
		} else {
			ActivityMD.getActivity().findViewById(R.id.layout_stats_hours).setVisibility(View.GONE);
		}

		// The charts are posted to the Handler's looper 100 ms later. Any exception thrown inside
		// is swallowed and stops the remaining graphs from being built.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					for (Graph graph : drive.graphs.graphs) {
						// Each graph inflates its own item_graph_line block and appends it to
						// layout_stats in graph order.
						LinearLayout layout = (LinearLayout) ActivityMD.getActivity().getLayoutInflater().inflate(R.layout.item_graph_line, (LinearLayout) ActivityMD.getActivity().findViewById(R.id.layout_stats), false);

						((LinearLayout) ActivityMD.getActivity().findViewById(R.id.layout_stats)).addView(layout);

						// The unit m/s2 is rewritten as HTML superscript before the title goes
						// through Html.fromHtml. An empty unit leaves the bracketed part off, so
						// "Speed" with "km/h" reads "Speed [km/h]" and with no unit just "Speed".
						String g = graph.unit.getValue();
						if (g.equals("m/s2")) {
							g = "m/s<sup><small>2</small></sup>";
						}

						((TextView) layout.findViewById(R.id.title)).setText(Html.fromHtml(graph.getName() + (graph.unit.getValue().equals("") ? "" : (" [" + g + "]"))));

						LineChart chart = (LineChart) layout.findViewById(R.id.chart);

						charts.add(chart);
						Description desc = new Description();

						desc.setEnabled(false);
						chart.setDescription(desc);
						ArrayList<ILineDataSet> dataSets = new ArrayList<>();

						for (GraphItem item : graph.items) {
							// The axis spans the whole graph period in offsets from dateFrom. For
							// example, a dateFrom of 1000 and a dateTo of 1600 give 0 to 600. The
							// same bounds are set again for every item.
							chart.getXAxis().setAxisMinimum(0f);
							chart.getXAxis().setAxisMaximum(drive.graphs.dateTo.getValue() - drive.graphs.dateFrom.getValue());

							//line chart
							List<Entry> entries = new ArrayList<>();

							boolean nonZeroFound = false;
							long start = drive.graphs.dateFrom.getValue();

							// Each x is shifted by the period start, so a point at 1060 with a
							// start of 1000 is placed at 60.
							for (GraphPoint point : item.points) {
								entries.add(new Entry(point.x - start, point.y));

								if (point.y != 0) {
									nonZeroFound = true;
								}
							}

							// An item with no points or only zero y values adds no data set and
							// hides the whole graph block, even if another item of the same graph
							// was drawn.
							if (entries.size() > 0 && nonZeroFound) {
								LineDataSet lineDataSet = new LineDataSet(entries, item.getLabel());

								lineDataSet.setDrawCircles(false);
								lineDataSet.setDrawValues(false);
								lineDataSet.setDrawCircleHole(false);
								lineDataSet.setHighlightEnabled(false);
								lineDataSet.setDrawHighlightIndicators(false);
								lineDataSet.setDrawVerticalHighlightIndicator(false);
								lineDataSet.setLineWidth(2f);

								// Color.parseColor throws IllegalArgumentException on an
								// unparsable string, which lands in the outer catch and ends chart
								// building.
								int color = Color.parseColor(item.color.getValue());

								lineDataSet.setColor(color);
								lineDataSet.setHighLightColor(color);
								lineDataSet.setCircleColor(color);
								lineDataSet.setCircleColorHole(color);
								lineDataSet.setMode(LineDataSet.Mode.LINEAR);

								// Area graphs are filled at alpha 100 of 255, and their left axis
								// is pinned at zero so the fill starts from the baseline.
								if (graph.type.getValue().equals("area")) {
									lineDataSet.setFillColor(color);
									lineDataSet.setFillAlpha(100);

									lineDataSet.setDrawFilled(true);
									chart.getAxisLeft().setAxisMinimum(0f);
								}

								// The formatter gets the period start so it can turn axis offsets
								// back into clock times.
								chart.getXAxis().setValueFormatter(new Formatter(start));

								dataSets.add(lineDataSet);
							} else {
								layout.setVisibility(View.GONE);
							}
						}

						// The data is set even when dataSets is empty, such as when every item was
						// all zeros.
						chart.setData(new LineData(dataSets));
						chart.invalidate();
					}
				} catch (Exception e) {}
			}
		}, 100);
	}

	/**
	 * Turns an x offset in seconds into a local HH:mm label by adding the start second and
	 * multiplying by 1000 for milliseconds. For example, a first of 3600 and a value of 600 give
	 * 4,200,000 ms, which is 01:10 UTC shown in the default time zone.
	 */
	private class Formatter implements IAxisValueFormatter {

		private long first;

		public Formatter(long first) {
			this.first = first;
		}

		@Override
		public String getFormattedValue(float value, AxisBase axis) {
			return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date((first + (long) value) * 1000));
		}

		public int getDecimalDigits() {
			return 0;
		}
	}
}
