/*
 * Event is a list-row model for one alarm or notification, holding typed properties that pair each
 * field's key with its default. getView binds it to a row and sets the icon, the title with the
 * registration number removed, the times, the place and the resolve boxes, depending on its state
 * and on which screen Screen reports as current. An unresolved row can be dragged right, and a
 * release past 30% of the screen width resolves the event locally, sends ConnectorResolveEvent,
 * and may drop it from the adapter and the event caches. getView(LinearLayout) inflates a layout
 * for the current orientation and reuses the same binding. The fields xOld, swipe and view carry
 * state between the touch handler, the click listener and getContentView.
 */
package sk.zalmezo.mdshared.items;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;

import sk.zalmezo.framework.basics.ListItem;
import sk.zalmezo.framework.basics.properties.PropertyBoolean;
import sk.zalmezo.framework.basics.properties.PropertyDouble;
import sk.zalmezo.framework.basics.properties.PropertyInt;
import sk.zalmezo.framework.basics.properties.PropertyLong;
import sk.zalmezo.framework.basics.properties.PropertyText;
import sk.zalmezo.framework.helpers.Helper;
import sk.zalmezo.framework.helpers.Logger;
import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.arrayadapters.ArrayAdapterEvent;
import sk.zalmezo.mdshared.containers.Events;
import sk.zalmezo.mdshared.requester.ConnectorResolveEvent;
import sk.zalmezo.mdshared.ui.dialogs.DialogResolveEvent;
import sk.zalmezo.mdshared.ui.screens.ScreenAllEvents;
import sk.zalmezo.mdshared.ui.screens.ScreenEvent;
import sk.zalmezo.mdshared.ui.screens.ScreenVehicleEvents;

public class Event extends ListItem {


    private static final long serialVersionUID = 1L;

    /**
     * Values the type property is compared against; type defaults to 0, which is TYPE_ALARM, and
     * getView only tests for TYPE_NOTIFICATION, so TYPE_ALARM and TYPE_AUTOALARM both get the
     * alarm icon.
     */
    public static final int TYPE_ALARM = 0;
    public static final int TYPE_NOTIFICATION = 1;
    public static final int TYPE_AUTOALARM = 2;

    /**
     * id is the key under which Events.allEvents and a vehicle's events cache this event, and the
     * swipe path removes it by that key.
     */
    public PropertyText id = new PropertyText("id", "");
    public PropertyText eventId = new PropertyText("alarmId", "");
    public PropertyText vehicleId = new PropertyText("vehicleId","");
    public PropertyText rn = new PropertyText("rn", "");
    public PropertyText transportId = new PropertyText("transportId", "");
    public PropertyText transportNumber = new PropertyText("transportNumber", "");
    public PropertyText title = new PropertyText("title", "");
    /**
     * Epoch milliseconds under the key "epoch"; getTimeAsText formats it relative to now.
     */
    public PropertyLong date = new PropertyLong("epoch", 0);
    public PropertyText description = new PropertyText("desc", "");
    public PropertyText note = new PropertyText("note", "");
    /**
     * isResolved decides which boxes getView shows and whether the row can be swiped; the swipe
     * path fills resolvedTime with the current clock, solved with the user value and
     * resolutionText with a fixed text.
     */
    public PropertyBoolean isResolved = new PropertyBoolean("isResolved", false);
    public PropertyLong resolvedTime = new PropertyLong("resolvedTime", 0);
    public PropertyText solved = new PropertyText("solved", "");
    public PropertyText resolutionText = new PropertyText("resolutionText", "");
    public PropertyDouble lat = new PropertyDouble("lat", 0.0);
    public PropertyDouble lng = new PropertyDouble("lng", 0.0);
    public PropertyText place = new PropertyText("place", "");
    public PropertyInt type = new PropertyInt("type", 0);
    public LinkedHashMap<String, Entity> eventResolutions = new LinkedHashMap<>();


    /**
     * Tags the row with this model and wires click and swipe handling; the result depends on the
     * event's state and the current screen, so one event renders differently on list and detail
     * screens.
     */
    @Override
    public View getView(Context activity, View view, ViewGroup parent) {

        // A null view gets the portrait layout; getView(LinearLayout) passes an already inflated
        // view to pick the orientation.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_event_portrait, parent, false);
        }

        // Storing the model to the view
        view.setTag(this);

        // 1 equals TYPE_NOTIFICATION, which gets the info icon; any other type gets the alarm
        // icon.
        if (type.getValue() == 1) {
            ((ImageView)(view.findViewById(R.id.type_icon))).setImageResource(R.drawable.event_info);
        } else {
            ((ImageView)(view.findViewById(R.id.type_icon))).setImageResource(R.drawable.event_alarm);
        }

        // The description is added in parentheses when present, then every occurrence of rn is
        // removed, e.g. title "Alarm BA1", description "low" and rn "BA1" give "Alarm  ( low )";
        // an empty rn leaves the text unchanged.
        String typeText;
        if (!description.getValue().equals("")) {
            typeText = title.getValue() + " ( " + description.getValue() + " )";
        } else {
            typeText = title.getValue();
        }
        typeText = typeText.replace(rn.getValue(), "");

        ((TextView)view.findViewById(R.id.type_text)).setText(typeText);
        // Marks the text selected, which a TextView with marquee ellipsizing needs in order to
        // scroll.
        view.findViewById(R.id.type_text).setSelected(true);

        Calendar cal = Calendar.getInstance(new Locale("sk"));
        cal.setTimeInMillis(this.date.getValue());
        ((TextView)(view.findViewById(R.id.date))).setText(getTimeAsText(this.date.getValue()));

        // Both branches set visibility because a recycled row may carry the other state.
        if (this.place.getValue().equals("")) {
            view.findViewById(R.id.location_box).setVisibility(View.GONE);
        } else {
            ((TextView)(view.findViewById(R.id.location))).setText(this.place.getValue());
            view.findViewById(R.id.location_box).setVisibility(View.VISIBLE);
        }

        // Resolved events show the resolution time and resolver and never the resolve button.
        if (isResolved.getValue()) {
            ((TextView)view.findViewById(R.id.date_resolved)).setText(getTimeAsText(resolvedTime.getValue()));
            ((TextView)view.findViewById(R.id.resolver)).setText(solved.getValue());
            view.findViewById(R.id.resolved_box).setVisibility(View.VISIBLE);
            view.findViewById(R.id.resolve_box).setVisibility(View.GONE);

            // Notifications on the all-events, vehicle-events or event screens hide the resolution
            // text and note; anywhere else, or for other types, they are shown.
            if ((Screen.isCurrentScreen(ScreenAllEvents.class)
                            || Screen.isCurrentScreen(ScreenVehicleEvents.class )
                            || Screen.isCurrentScreen(ScreenEvent.class))
                    && type.getValue() == TYPE_NOTIFICATION) {
                view.findViewById(R.id.resolved_info_box).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.resolved_info_box).setVisibility(View.VISIBLE);
                ((TextView)view.findViewById(R.id.resolution_text)).setText(resolutionText.getValue());
                ((TextView)view.findViewById(R.id.resolution_note)).setText(note.getValue());
            }
        } else {
            view.findViewById(R.id.resolved_box).setVisibility(View.GONE);

            // Unresolved events offer the resolve button only on the event detail screen, where
            // the dialog receives this event.
            if (Screen.isCurrentScreen(ScreenEvent.class)) {
                view.findViewById(R.id.resolve_box).setVisibility(View.VISIBLE);
                view.findViewById(R.id.resolved_info_box).setVisibility(View.GONE);
                view
                        .findViewById(R.id.resolve).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new DialogResolveEvent(Event.this).show();
                    }
                });
            } else {
                view.findViewById(R.id.resolve_box).setVisibility(View.GONE);
                view.findViewById(R.id.resolved_info_box).setVisibility(View.GONE);
            }
        }

        ((TextView)view.findViewById(R.id.ecv)).setText(rn.getValue());

        // Cleared explicitly when empty so a recycled row does not keep an old transport number.
        if (!transportNumber.getValue().equals("")) {
            ((TextView)view.findViewById(R.id.transport_number)).setText("(" + transportNumber.getValue() + ")");
        } else {
            ((TextView)view.findViewById(R.id.transport_number)).setText("");
        }

        // Outside the detail screen a click opens ScreenEvent with the current screen, unless the
        // touch sequence became a swipe.
        if (!Screen.isCurrentScreen(ScreenEvent.class)) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!swipe) {
                        new ScreenEvent(Event.this, Screen.getCurrentScreen()).show();
                    }
                }
            });
        }

        // Final copy for the animation listener, which runs after the touch handler has returned.
        final View eventBox = view;

        // Only unresolved events can be swiped; resolved rows have any touch listener the recycled
        // view already had removed.
        if (!isResolved.getValue()) {

            // DOWN resets swipe and records the start x, MOVE drags the row, and UP or CANCEL
            // either snaps it back or completes the swipe; returning false lets the view continue
            // its own handling, which is where the click listener runs.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View swipedView, MotionEvent swipedEvent) {

                    switch (swipedEvent.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            swipe = false;
                            xOld = swipedEvent.getX();
                            // Screen width is read again on each DOWN because the release
                            // threshold depends on it.
                            ActivityMD.screenWidth = ActivityMD.getActivity().getWindowManager().getDefaultDisplay().getWidth();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            try {
                                // Lets the parent intercept touches again after a drag blocked it;
                                // the cast below assumes the parent is a ListView.
                                swipedView.getParent().requestDisallowInterceptTouchEvent(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ((ListView)swipedView.getParent()).setEnabled(true);
                            // The swipe completes past 30% of the screen width, e.g. 324 px on a
                            // 1080 px screen; when the width is 0 the threshold falls back to 150
                            // dp in pixels.
                            if (swipedView.getX() > ((ActivityMD.screenWidth * 0.3f) == 0 ? Helper.convertDpToPixel(150) : (ActivityMD.screenWidth * 0.3f))) {
                                // Slides the row off to the right by its own width over 150 ms
                                // before resolving.
                                ObjectAnimator anim = ObjectAnimator.ofFloat(swipedView, "x", swipedView.getWidth());
                                anim.setDuration(150);
                                anim.start();
                                anim.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // The row returns to x 0 first so the recycled view is not
                                        // left offscreen, whether or not resolution proceeds.
                                        eventBox.setX(0);
                                        // While a refresh runs, the row only snaps back and the
                                        // event stays unresolved.
                                        if (!ActivityMD.isRefreshing()) {
                                            try {
                                                // Local fields are set before the request and before
                                                // notifyDataSetChanged, so a redrawn row shows the
                                                // event as resolved.
                                                isResolved.setValue(true);
                                                resolutionText.setValue("Skontrolovan\u00fd bez udania d\u00f4vodu");
                                                resolvedTime.setValue(System.currentTimeMillis());
                                                solved.setValue(User.user.getValue());

                                                ArrayAdapterEvent adapter = (ArrayAdapterEvent) ((ListView) eventBox.getParent()).getAdapter();

                                                // Notifications are resolved with empty arguments;
                                                // other types send code "20" with the same fixed
                                                // text stored in resolutionText above.
                                                if (type.getValue() == TYPE_NOTIFICATION) {
                                                    new ConnectorResolveEvent(Event.this, "", "", "").start();
                                                } else {
                                                    new ConnectorResolveEvent(Event.this, "20", "Skontrolovan\u00fd bez udania d\u00f4vodu", "").start();
                                                }

                                                // Resolved items are dropped from the adapter and
                                                // from both event caches only when the setting to
                                                // show resolved events is off; the caches are keyed
                                                // by id.
                                                if (!ApplicationMD.getSettingsApplication().resolvedEvents.getValue()) {
                                                    adapter.remove(Event.this);
                                                    Events.allEvents.getEventsList().remove(id.getValue());


                                                    // Only the current vehicle's cache is touched; with
                                                    // no current vehicle, only the global list changes.
                                                    Vehicle vehicle = Vehicle.getCurrentVehicle();
                                                    if (vehicle != null) {
                                                        vehicle.events.getEventsList().remove(id.getValue());
                                                    }
                                                }

                                                // Runs in both cases, so a kept row redraws as
                                                // resolved and a removed one disappears.
                                                adapter.notifyDataSetChanged();
                                                Toast.makeText(
                                                        ActivityMD.getActivity(),
                                                        ActivityMD.getActivity().getString(R.string.event_resolved),
                                                        Toast.LENGTH_SHORT).show();
                                            } catch (Exception e) {
                                                // Any failure, such as a parent that is not a
                                                // ListView, is printed and the remaining steps are
                                                // skipped.
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                });

                                if (swipe) {
                                    Logger.log("returning false");
                                    return false;
                                }
                                Logger.log("returning true");
                                return true;
                            } else {
                                // Below the threshold the row snaps back, and the break keeps
                                // control from falling into the MOVE case.
                                swipedView.setX(0);
                                break;
                            }
                        case MotionEvent.ACTION_MOVE:
                            // Shifts the row by the pointer's x minus the x recorded at DOWN.
                            swipedView.setX(swipedView.getX() + swipedEvent.getX() - xOld);

                            // Positions under 10 px snap to 0, so the row never moves left and
                            // small jitters do not show.
                            if (swipedView.getX() < 10) {
                                swipedView.setX(0);
                            }

                            // Beyond 15 px the gesture counts as a swipe: the click listener is
                            // suppressed and the parent is told not to intercept, so the list does
                            // not scroll during the drag.
                            if (swipedView.getX() > 15) {
                                swipe = true;
                                Logger.log("Disallowing");
                                try {
                                    swipedView.getParent().requestDisallowInterceptTouchEvent(true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                    }

                    Logger.log("returning false");
                    return false;
                }
            });
        } else {
            view.setOnTouchListener(null);
        }

        // Kept for getView(LinearLayout) and getContentView.
        this.view = view;
        return view;
    }


    /**
     * Uses the default time zone: the same day gives "HH:mm", the same year "dd.MM HH:mm",
     * otherwise "dd.MM.yyyy HH:mm", e.g. 14:05 on an earlier day of this year gives "dd.MM 14:05".
     */
    private String getTimeAsText(long epoch) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(epoch);
        Calendar cal2 = Calendar.getInstance();

        if (cal2.get(Calendar.DAY_OF_MONTH) == cal.get(Calendar.DAY_OF_MONTH) &&
                cal2.get(Calendar.MONTH) == cal.get(Calendar.MONTH) &&
                cal2.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(cal.getTime());
        } else if (cal2.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
            return new SimpleDateFormat("dd.MM HH:mm", Locale.getDefault()).format(cal.getTime());
        } else {
            return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(cal.getTime());
        }
    }

    /**
     * Inflates the layout for the current orientation and binds it through the other getView,
     * which skips inflating because the view is non-null.
     */
    public View getView(LinearLayout parent) {
        View view = LayoutInflater.from(ActivityMD.getActivity())
                .inflate(
                        ActivityMD.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? R.layout.item_event_portrait : R.layout.item_event_landscape,
                        parent, false);

        view = getView(ActivityMD.getActivity(), view, parent);

        // In landscape, event_box gets a width of 30% of the screen, e.g. 576 px on a 1920 px
        // screen, or 170 dp when the width reads 0; this.view was just set by the bind.
        if (ActivityMD.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ActivityMD.screenWidth = ActivityMD.getActivity().getWindowManager().getDefaultDisplay().getWidth();

            float width = ActivityMD.screenWidth * 0.3f;
            if (width == 0) {
                width = Helper.convertDpToPixel(170);
            }

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)width, ViewGroup.LayoutParams.MATCH_PARENT);
            this.view.findViewById(R.id.event_box).setLayoutParams(params);
        }

         return view;
    }

    /**
     * Returns the content container of the last bound row, or null if getView has not run yet.
     */
    public LinearLayout getContentView() {

        if (view != null) {
            return (LinearLayout) (view.findViewById(R.id.event_content));
        } else {
            return null;
        }

    }


    /**
     * Pointer x at the last DOWN, the base for drag offsets.
     */
    private float xOld;
    private View view;
    /**
     * Set once a drag passes 15 px and reset on DOWN; shared by the touch handler and the click
     * listener.
     */
    private boolean swipe = false;
}
