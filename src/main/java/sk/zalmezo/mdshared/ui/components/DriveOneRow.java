/*
 * Renders one drive as a row, with an optional vehicle header, from a portrait or landscape
 * layout. getView fills the texts and hides fields that hold empty or sentinel values. It then
 * makes the driver box draggable: a release close to the start opens the drive's stats, and a long
 * drag slides the box off and opens the next or previous drive. The swipe direction is handed to
 * the new row through the static ScreenDrive.animation, which the new row's posted runnable reads
 * to slide in from the matching side and then resets to 0. getDateForDrive shortens timestamps by
 * how close they are to now.
 */
package sk.zalmezo.mdshared.ui.components;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import sk.zalmezo.framework.helpers.Helper;
import sk.zalmezo.framework.ui.Component;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.items.Drive;
import sk.zalmezo.mdshared.items.Vehicle;
import sk.zalmezo.mdshared.requester.ConnectorDriveStats;
import sk.zalmezo.mdshared.ui.screens.ScreenDrive;
import sk.zalmezo.mdshared.ui.screens.ScreenDriveInfo;

/**
 * Row showing the details of a single drive
 */
public class DriveOneRow extends Component
{
	/**
	 * May be null; then the header text is left as the layout has it.
	 */
	private Vehicle vehicle = null;
	private Drive drive = null;

	/**
	 * The touch x at ACTION_DOWN, in the box's own coordinates; ACTION_MOVE uses it to keep the
	 * box under the finger.
	 */
	private float xOld;

	public DriveOneRow(Vehicle vehicle, Drive drive)
	{
		// The orientation at construction picks the layout, and getView checks it again to size
		// the box.
		super(ActivityMD.getActivity().getResources().getConfiguration().orientation
			== Configuration.ORIENTATION_PORTRAIT ? R.layout.item_drive_details_portrait : R.layout.item_drive_details_landscape);
		this.vehicle = vehicle;
		this.drive = drive;
	}

	public View getView(ViewGroup parent)
	{
		super.getView(parent);

		if (ActivityMD.getActivity().getResources().getConfiguration().orientation
			== Configuration.ORIENTATION_LANDSCAPE)
		{
			// Also updates the shared ActivityMD.screenWidth. The box takes 30 percent of the
			// display width, so 1920 px gives 576 px; a zero width falls back to 170 dp.
			ActivityMD.screenWidth = ActivityMD.getActivity().getWindowManager().getDefaultDisplay().getWidth();
			float boxWidth = ActivityMD.screenWidth * 0.3f;
			if (boxWidth == 0)
			{
				boxWidth = Helper.convertDpToPixel(170);
			}

			RelativeLayout.LayoutParams box = new RelativeLayout.LayoutParams(
				(int) boxWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
			view.findViewById(R.id.driver_box).setLayoutParams(box);
		}

		if (vehicle != null)
			((TextView) view.findViewById(R.id.ecv)).setText(vehicle.ecv.getValue() + " (" + vehicle.description.getValue() + ")");

		String driver = drive.driver.getValue();
		// The literal text "null" is treated as no driver and replaced by the localized label.
		if (driver.equals("null"))
			driver = ActivityMD.getActivity().getResources().getString(R.string.no_driver);
		((TextView) view.findViewById(R.id.driver)).setText(driver);

		((TextView) view.findViewById(R.id.dateFrom)).setText(getDateForDrive(drive.dateTimeFrom.getValue()));
		((TextView) view.findViewById(R.id.locationFrom)).setText(drive.placeFrom.getValue());
		((TextView) view.findViewById(R.id.locationFrom)).setSelected(true);

		((TextView) view.findViewById(R.id.dateTo)).setText(DriveOneRow.getDateForDrive(drive.dateTimeTo.getValue()));
		((TextView) view.findViewById(R.id.locationTo)).setText(drive.placeTo.getValue());
		((TextView) view.findViewById(R.id.locationTo)).setSelected(true);

		((TextView) view.findViewById(R.id.stand_time)).setText(ActivityMD.getActivity().getResources().getString(R.string.distance) + " " + drive.distance.getValue() + " km");
		((TextView) view.findViewById(R.id.distance)).setText(ActivityMD.getActivity().getResources().getString(R.string.time_spent) + " " + drive.getDriveDuration());
		((TextView) view.findViewById(R.id.tacho)).setText(ActivityMD.getActivity().getResources().getString(R.string.tacho) + " " + drive.tacho.getValue() + " km");

		// An empty note hides the note view.
		if (!drive.note.getValue().equals(""))
			((TextView) view.findViewById(R.id.note)).setText(ActivityMD.getActivity().getResources().getString(R.string.note) + " " + drive.note.getValue());
		else
			((TextView) view.findViewById(R.id.note)).setVisibility(View.GONE);

		// Both -1000 and 0 hide the consumption. Otherwise "#0.0" keeps one decimal, so 6.84 shows
		// "6.8 l/100 km".
		if (drive.averageConsumption.getValue() != -1000 && drive.averageConsumption.getValue() != 0)
		{
			DecimalFormat decimalFormat = new DecimalFormat("#0.0");
			String averageConsumption = decimalFormat.format(drive.averageConsumption.getValue());
			((TextView) view.findViewById(R.id.average_consumption)).setText(ActivityMD.getActivity().getResources().getString(R.string.average_consumption) + " " + averageConsumption + " l/100 km");
		}
		else
			view.findViewById(R.id.average_consumption).setVisibility(View.GONE);

		// -1000 hides the mark. A mark below 2 gets the good background, below 4 the average one,
		// and 4 or more the bad one; a mark of 3 shows as average.
		if (drive.driveMark.getValue() != -1000)
		{
			((TextView) view.findViewById(R.id.drive_style)).setText("" + drive.driveMark.getValue());
			if (drive.driveMark.getValue() < 2)
				view.findViewById(R.id.drive_style).setBackgroundResource(R.drawable.mark_good);
			else if (drive.driveMark.getValue() < 4)
				view.findViewById(R.id.drive_style).setBackgroundResource(R.drawable.mark_average);
			else
				view.findViewById(R.id.drive_style).setBackgroundResource(R.drawable.mark_bad);
		}
		else
			view.findViewById(R.id.drive_style).setVisibility(View.GONE);

		final View driverBoxView = view.findViewById(R.id.driver_box);
		driverBoxView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(final View v, MotionEvent event)
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						// Remembers where inside the box the finger went down.
						xOld = event.getX();
						break;
					case MotionEvent.ACTION_MOVE:
						// Shifts the box by how far the finger moved from that point, so the box
						// follows a horizontal drag.
						float moveX = v.getX() + event.getX() - xOld;
						v.setX(moveX);
						break;

					case MotionEvent.ACTION_UP:
						// The outcome depends only on where the box ended up. Within 20 px either
						// way it counts as a tap; past SWIPE_MIN_DISTANCE it is a swipe; anything
						// in between snaps back to 0.
						float xNew = v.getX();
						if (xNew >= 0)
						{
							if (xNew <= 20)
							{
								showDriveStats();
							}
							else if (xNew > SWIPE_MIN_DISTANCE)
							{
								// Slides the box off to the right by its own width in 250 ms.
								ObjectAnimator anim = ObjectAnimator.ofFloat(v, "x", v.getWidth());
								anim.setDuration(250);
								anim.start();
								anim.addListener(new Animator.AnimatorListener()
								{
									@Override
									public void onAnimationStart(Animator animator)
									{

									}

									@Override
									public void onAnimationEnd(Animator animator)
									{
										// Finds this row's drive by id in the current vehicle's
										// drive map and takes the entry after it in the map's
										// iteration order. ScreenDrive.animation = 2 makes the new
										// row start at minus its width and slide in from the left.
										Vehicle vehicle = Vehicle.getCurrentVehicle();
										if (vehicle != null)
										{
											Drive nextDrive = null;
											Iterator<Map.Entry<String, Drive>> it = vehicle.drives.getDrivesList().entrySet().iterator();
											while (it.hasNext())
											{
												Map.Entry<String, Drive> pairs = it.next();

												Drive drive = pairs.getValue();
												if (drive.id.getValue().equals(DriveOneRow.this.drive.id.getValue()))
												{
													if (it.hasNext())
													{
														nextDrive = it.next().getValue();

														if (nextDrive != null)
														{
															ScreenDrive.animation = 2;
															ScreenDrive sd = new ScreenDrive(nextDrive);
															sd.show();
															return;
														}
													}
												}
											}
										}

										// No current vehicle, no matching id or no later drive:
										// the box returns to its place.
										v.setX(0);
									}

									@Override
									public void onAnimationCancel(Animator animator)
									{

									}

									@Override
									public void onAnimationRepeat(Animator animator)
									{

									}
								});
							}
							else
								v.setX(0);
						}
						else
						{
							// Mirrors the right-hand case: the negated x is the distance dragged
							// to the left.
							if (xNew * -1 <= 20)
								showDriveStats();
							else if (xNew * -1 > SWIPE_MIN_DISTANCE)
							{
								// Slides the box off to the left by its own width.
								ObjectAnimator anim = ObjectAnimator.ofFloat(v, "x", v.getWidth() * -1);
								anim.setDuration(250);
								anim.start();
								anim.addListener(new Animator.AnimatorListener()
								{
									@Override
									public void onAnimationStart(Animator animator)
									{

									}

									@Override
									public void onAnimationEnd(Animator animator)
									{
										Vehicle vehicle = Vehicle.getCurrentVehicle();
										if (vehicle != null)
										{
											Drive previousDrive = null;
											// previousDrive trails the loop by one entry, so at
											// the match it holds the drive before it; the first
											// drive has none and snaps back.
											for (Map.Entry<String, Drive> pairs : vehicle.drives.getDrivesList().entrySet())
											{
												Drive drive = pairs.getValue();
												if (drive.id.getValue().equals(DriveOneRow.this.drive.id.getValue()))
												{
													if (previousDrive != null)
													{
														// ScreenDrive.animation = 1 makes the new row start
														// at plus its width and slide in from the right.
														ScreenDrive.animation = 1;
														ScreenDrive sd = new ScreenDrive(previousDrive);
														sd.show();
														return;
													}
												}

												previousDrive = drive;
											}
										}

										v.setX(0);
									}

									@Override
									public void onAnimationCancel(Animator animator)
									{

									}

									@Override
									public void onAnimationRepeat(Animator animator)
									{

									}
								});
							}
							else
								v.setX(0);
						}

						break;
				}

				// Returning false leaves the event to the view's own touch handling as well.
				return false;
			}
		});

		// Posted so that it runs after layout, when getWidth gives the real width for the start
		// position of the slide.
		driverBoxView.findViewById(R.id.driver_box).post(new Runnable()
		{
			@Override
			public void run()
			{
				switch (ScreenDrive.animation)
				{
					case 1:
						driverBoxView.setX(driverBoxView.getWidth());
						driverBoxView.setVisibility(View.VISIBLE);
						ObjectAnimator anim = ObjectAnimator.ofFloat(driverBoxView, "x", 0);
						anim.setDuration(250);
						anim.start();
						break;
					case 2:
						driverBoxView.setX(driverBoxView.getWidth() * -1);
						driverBoxView.setVisibility(View.VISIBLE);
						ObjectAnimator anim2 = ObjectAnimator.ofFloat(driverBoxView, "x", 0);
						anim2.setDuration(250);
						anim2.start();
						break;
					case 0:
					default:
						// With no pending swipe, the box is only made visible, without any slide.
						driverBoxView.setVisibility(View.VISIBLE);
						break;
				}

				// Reset so that rows built later appear without sliding until another swipe sets
				// it again.
				ScreenDrive.animation = 0;
			}
		});

		return view;
	}

	/**
	 * Returns null until getView has created the view.
	 */
	public LinearLayout getContentView()
	{
		LinearLayout li = null;
		if (view != null)
		{
			li = (LinearLayout) view.findViewById(R.id.drive_details_content);
		}

		return li;
	}

	/**
	 * Publishes the drive as Drive.currentDrive and starts the refresh indicator. It opens the
	 * info screen at once when graphs are already loaded; otherwise it starts a
	 * ConnectorDriveStats for the drive.
	 */
	private void showDriveStats()
	{
		ActivityMD.startRefreshing();
		Drive.currentDrive = drive;

		if (drive.graphs != null)
		{
			new ScreenDriveInfo(drive).show();
		}
		else
			new ConnectorDriveStats(drive).start();
	}

	/**
	 * Takes epoch milliseconds and compares day, month and year with now. Today shows only
	 * "HH:mm:ss", another day of this year adds "dd.MM", and older years add ".yyyy".
	 */
	public static String getDateForDrive(long time)
	{
		SimpleDateFormat dateFormat;
		Calendar currentCal = Calendar.getInstance(new Locale("sk"));
		Calendar parsedCal = Calendar.getInstance(new Locale("sk"));
		parsedCal.setTimeInMillis(time);

		if (currentCal.get(Calendar.DAY_OF_MONTH) == parsedCal.get(Calendar.DAY_OF_MONTH)
			&& currentCal.get(Calendar.MONTH) == parsedCal.get(Calendar.MONTH)
			&& currentCal.get(Calendar.YEAR) == parsedCal.get(Calendar.YEAR))
		{
			dateFormat = new SimpleDateFormat("HH:mm:ss", new Locale("sk"));
		}
		else if (currentCal.get(Calendar.YEAR) == parsedCal.get(Calendar.YEAR))
		{
			dateFormat = new SimpleDateFormat("dd.MM HH:mm:ss", new Locale("sk"));
		}
		else
		{
			dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", new Locale("sk"));
		}

		return dateFormat.format(parsedCal.getTime());
	}

	/**
	 * In pixels of box offset; a release between 20 and 100 px snaps the box back.
	 */
	private static final int SWIPE_MIN_DISTANCE = 100;
}
