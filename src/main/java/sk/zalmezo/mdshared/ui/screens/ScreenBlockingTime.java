/*
 * Reminder screen about overdue invoices that makes the user wait a fixed number of seconds before
 * continuing to log in. onShowing sets the warning text, registers a broadcast receiver, and
 * schedules an AlarmManager broadcast one second ahead. Each time the receiver runs it schedules
 * the next tick and counts down on a button until the counter reaches zero, then makes the button
 * open ScreenLoggingIn. The counter, receiver, pending intent and alarm manager are shared between
 * onShowing, the receiver and onExit, and onExit removes the receiver and cancels the alarm unless
 * the screen is only being redrawn.
 */
package sk.zalmezo.mdshared.ui.screens;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import sk.zalmezo.framework.helpers.Helper;
import sk.zalmezo.framework.helpers.Logger;
import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.framework.ui.components.Message;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;

public class ScreenBlockingTime extends Screen {
    private int invoiceCount;
    private double invoiceSum;
    /**
     * The countdown length in seconds, copied into counter each time the screen is shown.
     */
    private int blockingTime;
    /**
     * Reused by each tick to schedule the next one and by onExit to cancel it.
     */
    private PendingIntent pendingIntent;

    private BroadcastReceiver brTimer;

    private AlarmManager alarmManager;

    /**
     * The number of seconds left, decremented once per tick.
     */
    private int counter;

    public ScreenBlockingTime(int invoiceCount, double invoiceSum, int blockingTime) {
        this.invoiceCount = invoiceCount;
        this.invoiceSum = invoiceSum;
        this.blockingTime = blockingTime;
    }

    public void onShowing() {
        try {
            ActivityMD.getActivity().getSupportActionBar().show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        setTitle(ApplicationMD.getApplication().getString(R.string.title_blocking));

        ((ActivityMD) ActivityMD.getActivity()).createBannedNavigator();

        super.onShowing();

        String text = "";

        text += "Zrejme kvôli pracovnej vyťaženosti ste nezaregistrovali, že  do dnešného dňa neboli vysporiadané záväzky voči našej spoločnosti. Chceme Vám touto cestou pripomenúť, že sme nezaznamenali úhradu " + invoiceCount + " faktúry/faktúr v celkovej sume " + invoiceSum + " €.\n\n";
        text += "Faktúry po splatnosti, ktoré náš systém eviduje ako neuhradené, môžu spôsobovať spomalenie prihlasovania do monitorovacieho systému.  Chceli by sme Vás preto požiadať o ich uhradenie v čo najkratšom čase. Na úhradu prosím použite bankový prevod a číslo účtu, ktoré sú zobrazené na faktúre.\n\n";
        text += "Ďakujeme Vám za spoluprácu. V prípade akýchkoľvek otázok a pripomienok nás neváhajte kontaktovať na tel. čísle: +000 000 000 000 (ekonomické oddelenie) alebo emailom na adrese accounts@billing.example\n\n";
        text += "Poznámka: V prípade, že Váš záväzok nebude vyrovnaný, bude sa musieť Váš prístup do systému Fleetrix.example deaktivovať (vrátane SIM kariet použitých vo vašich vozidlách). Opätovná aktivácia systému Fleetrix.example bude vyžadovať servisný zásah technika pri každom Vašom vozidle.\n\n";
        text += "Tím Fleetrix\n";

        ActivityMD.setContent(
                new Message(text)
        );

        // Timer
        counter = blockingTime;

        // Shown again (a redraw keeps the receiver), the earlier receiver is taken off first.
        if (brTimer != null) ActivityMD.getActivity().unregisterReceiver(brTimer);
        // With blockingTime 3, ticks 1 to 3 set the label to 2, 1 and 0 and each schedules another
        // tick; tick 4 finds counter at 0, so it sets the final label and click action, and no
        // more ticks are scheduled.
        brTimer = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                try {
                    // The button is looked up again on every tick by its id inside the message
                    // container; if it is missing, the exception is caught, so no further tick is
                    // scheduled.
                    Button b = (Button)((LinearLayout) ActivityMD.getContentView().findViewById(R.id.message_container)).findViewById(R.id.button_show);

                    if (counter > 0) {
                        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000, pendingIntent);

                        counter--;
                        b.setText("Pokračovať môžete o " + counter + " sekúnd");
                        b.setVisibility(View.VISIBLE);
                    } else {
                        b.setText("Beriem na vedomie a chcem vstúpiť do systému Fleetrix.example");
                        b.setVisibility(View.VISIBLE);
                        b.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showScreen(ScreenLoggingIn.class);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Logger.log("Counter : " + counter);

            }
        };

        // The receiver listens for an action equal to this class's full name, which is the same
        // action as the intent the alarm broadcasts.
        ActivityMD.getActivity().registerReceiver(brTimer, new IntentFilter(this.getClass().getName()));
        Intent intent = new Intent(this.getClass().getName());
        // With request code 0 and the same action, showing the screen again gives back a matching
        // PendingIntent, so a new alarm replaces the pending one rather than adding a second.
        pendingIntent = PendingIntent.getBroadcast(ActivityMD.getActivity().getApplicationContext(), 0, intent, 0);

        alarmManager = ((AlarmManager) ActivityMD.getActivity().getSystemService(Context.ALARM_SERVICE));
        // The first tick comes one second after showing, measured on elapsed realtime, and the
        // wakeup type wakes the device if it is asleep.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000, pendingIntent);

        Button bt = new Button(ActivityMD.getActivity());
        // The ticks update this button: it is the one the receiver looks up.
        bt.setId(R.id.button_show);
        // The initial label shows the full blockingTime; the first tick lowers it by one.
        bt.setText("Pokračovať môžete o " + blockingTime + " sekúnd");
        bt.setBackgroundResource(R.drawable.shape_button);
        bt.setTextSize(Helper.convertDpToPixel(14));

        // Add it to the screen
        ((LinearLayout) ActivityMD.getActivity().findViewById(R.id.message_container)).addView(bt);


        ApplicationMD.trackScreen("BLOCKING TIME");
    }

    @Override
    public void onExit(Screen nextScreen) {
        // A redraw of this screen keeps the countdown; another screen ends it.
        if (nextScreen == this) return;
        // Unregistering and cancelling the pending alarm stop the countdown once the user moves to
        // another screen.
        ActivityMD.getActivity().unregisterReceiver(brTimer);
        alarmManager.cancel(pendingIntent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default handling the activity is finished, so back closes the app instead of
        // skipping the wait.
        ActivityMD.getActivity().finish();
    }
}
