/*
 * Full blocking screen shown when access has been cut off because of overdue invoices. It shows
 * the action bar, a title and the restricted navigator, then a fixed Slovak notice that includes
 * the invoice count and total. Pressing back closes the activity instead of returning to an
 * earlier screen.
 */
package sk.zalmezo.mdshared.ui.screens;

import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.framework.ui.components.Message;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;

public class ScreenBlockingFull extends Screen {
    /**
     * Both values are used only to fill in the notice text.
     */
    private int invoiceCount;
    private double invoiceSum;

    public ScreenBlockingFull(int invoiceCount, double invoiceSum) {
        this.invoiceCount = invoiceCount;
        this.invoiceSum = invoiceSum;
    }

    @Override
    public void onShowing() {
        ActivityMD.getActivity().getSupportActionBar().show();

        setTitle(ApplicationMD.getApplication().getString(R.string.title_blocking));

        ((ActivityMD) ActivityMD.getActivity()).createBannedNavigator();

        super.onShowing();

        String text = "";

        // invoiceSum is concatenated using the default double formatting, so 120.5 appears as
        // "120.5" and 100 appears as "100.0", with no rounding to cents.
        text += "Keďže ste nereagovali na naše predchádzajúce upozornenie a pretože do dnešného dňa neevidujeme úhradu " + invoiceCount + " faktúry/faktúr po splatnosti v celkovej hodnote " + invoiceSum + " €.";
        text += "pristúpili sme k nasledovnému kroku a to deaktivovaniu Vášho prístupu do systému Fleetrix.example vrátane deaktivácie SIM kariet použitých v monitorovacích zariadeniach.\n\n";
        text += "Deaktiváciou SIM kariet dôjde k neobnoviteľnej strate údajov zaznamenaných monitorovacou jednotkou. Opätovná aktivácia systému Fleetrix.example si bude vyžadovať servisný zásah technika pri každom Vašom vozidle.\n\n";
        text += "Žiadame Vás aby ste v čo najkratšom možnom termíne spomínanú čiastku uhradili bankovým prevodom a vyrovnali tak svoj záväzok voči našej spoločnosti. Pre správnu identifikáciu Vašej platby uhrádzajte prosím faktúry samostatne s variabilným symbolom zobrazeným na faktúre. V prípade otázok nás kontaktujte na tel. čísle +000 000 000 000 (ekonomické oddelenie) alebo emailom na adrese accounts@billing.example\n\n";
        text += "Ďakujeme za spoluprácu\n\n";
        text += "Tím Fleetrix";

        // The whole notice is the screen's content, and no control is offered to move on.
        ActivityMD.setContent(
                new Message(
                        text
                ));

        ApplicationMD.trackScreen("BLOCKING FULL");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Finishing the activity after the default handling means back leaves the app rather than
        // going to another screen.
        ActivityMD.getActivity().finish();
    }
}
