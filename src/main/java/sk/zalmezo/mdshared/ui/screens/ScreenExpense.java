/*
 * Shows one vehicle expense in a form, either filled from a given Expense or blank for a new one,
 * and starts ConnectorSetExpense with it on save. showExpense inflates the layout, wires the date
 * pickers, spinners and listeners, and fills in values. It then locks the form when the expense is
 * approved or the user lacks the edit privilege. beforeSave copies the form back into the expense
 * field and checks it, and the save handler stores the last used station, company and card in the
 * application settings. Two text watchers keep the prices with and without VAT in step through the
 * selected VAT rate, each one detaching the other while it writes.
 */
package sk.zalmezo.mdshared.ui.screens;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

import sk.zalmezo.framework.helpers.Helper;
import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.containers.Expenses;
import sk.zalmezo.mdshared.helpers.SettingsApplication;
import sk.zalmezo.mdshared.items.Entity;
import sk.zalmezo.mdshared.items.Expense;
import sk.zalmezo.mdshared.items.User;
import sk.zalmezo.mdshared.items.Vehicle;
import sk.zalmezo.mdshared.requester.ConnectorLastFuel;
import sk.zalmezo.mdshared.requester.ConnectorSetExpense;
import sk.zalmezo.mdshared.ui.dialogs.DialogConfirmDeleteExpense;

public class ScreenExpense extends ScreenApplication
{
    /**
     * The expense being edited. Null means a new expense until beforeSave creates one; the save
     * handler and the delete dialog both read this field.
     */
    private Expense expense;
    /**
     * Root view found after inflating the layout. onDrawing puts it back as content while it is
     * non-null, and the save handler clears it.
     */
    private View view;


    /**
     * Passing null opens the form for a new expense: the date picker opens at once, defaults come
     * from settings and the delete button stays hidden.
     */
    public ScreenExpense(Expense expense)
    {
        this.expense =  expense;
    }


    @Override
    public void onShowing()
    {
        super.onShowing();

        setTitle(ApplicationMD.getApplication().getString(R.string.title_expense));
        setDescription(Vehicle.getCurrentVehicle().getDescriptionText());
        showVehicleTabs();
        // Marks the expenses tab as active among the vehicle tabs before the form content is
        // built.
        tabExpenses.activate();

        showExpense();
    }


    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Back always returns to the expense list, after the base class has handled the key.
        Screen.showScreen(ScreenExpenses.class);
    }
    

    @Override
    public void onRefresh()
    {
        super.onRefresh();
    }


    @Override
    public void onDrawing()
    {
        super.onDrawing();

        // Reuses the view kept from showExpense instead of inflating the layout again, so values
        // typed into the form survive a redraw; nothing is set while it is null.
        if(view != null) ActivityMD.setContent(view);
    }


    /**
     * Builds the whole form. The layout must be set before any findViewById. The price fields are
     * filled before the sync watchers are attached, so loading a saved expense does not rewrite
     * them. The lock-down step near the end runs after all spinners are populated.
     */
    private void showExpense()
    {
        ActivityMD.setContent(R.layout.screen_expense);

        view = ActivityMD.getActivity().findViewById(R.id.fuel_new);

        // Approved expenses show a warning; the same flag later disables editing.
        if(expense != null && expense.approved.getValue())
        {
            TextView warning = (TextView) ActivityMD.getActivity().findViewById(R.id.warning);
            warning.setVisibility(View.VISIBLE);
        }

        // Date dialog
        final EditText date = (EditText) ActivityMD.getActivity().findViewById(R.id.date);

        // This is the exact opposite of the lock-down condition further down. The date field is
        // not disabled there; it becomes read-only simply by having no click listener.
        if((expense == null || expense != null && !expense.approved.getValue()) && User.hasPrivilege("expenses", "edit"))
        {
            date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view)
                {
                    // Starts from the field's current text. If parsing fails, the exception is
                    // printed and the picker falls back to the current date and time.
                    final Calendar calendar = Calendar.getInstance();
                    final String dateText = ((EditText) view).getText().toString();
                    final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
                    try {
                        calendar.setTime(dateFormatter.parse(dateText));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    final View v = view;
                    // Selection takes two steps. Picking a date writes it at once and then opens a
                    // time picker; confirming the time overwrites the field with the full date and
                    // time.
                    DatePickerDialog dialog = new DatePickerDialog(ActivityMD.getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, final int dateYear, final int dateMonth, final int dateDay) {
                            // TIME PICKER
                            TimePickerDialog timePicker = new TimePickerDialog(ActivityMD.getActivity(), new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute)
                                {
                                    Calendar calendar = Calendar.getInstance();
                                    // The month is the zero-based value from the date picker,
                                    // which Calendar.set expects as is.
                                    calendar.set(dateYear, dateMonth, dateDay, hourOfDay, minute);

                                    ((EditText) v).setText(dateFormatter.format(calendar.getTime()));
                                    // The chosen moment is passed in whole seconds: milliseconds
                                    // are divided by 1000 before the int cast.
                                    new ConnectorLastFuel((int) (calendar.getTimeInMillis() /  1000)).start();
                                }
                            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

                            // The time picker opens in 24-hour mode at the hour and minute of the
                            // calendar parsed from the field. The local calendar below is declared
                            // later, so it is not the one read there.
                            timePicker.show();


                            // A fresh calendar keeps the current time of day, so until a time is
                            // confirmed the field shows the picked date with the present hour and
                            // minute.
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(dateYear, dateMonth, dateDay);

                            ((EditText) v).setText(dateFormatter.format(calendar.getTime()));
                        }
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                    dialog.show();
                }
            });

            if(expense == null)
            {
                // A new expense opens the date picker immediately. This runs before the date text
                // is filled below, so the picker starts from whatever the field holds at that
                // moment, or from the current time if that does not parse.
                date.performClick();
            }
        }



        // prepare settings
        final SettingsApplication settingsApplication = ApplicationMD.getSettingsApplication();

        // An existing expense fills every text field; a new one only gets the last used station
        // from settings.
        if(expense != null)
        {
            ((EditText) ActivityMD.getActivity().findViewById(R.id.litres)).setText(String.valueOf(expense.amount.getValue()));
            ((EditText) ActivityMD.getActivity().findViewById(R.id.station)).setText(expense.station.getValue());
            ((EditText) ActivityMD.getActivity().findViewById(R.id.prize_without_vat)).setText(String.valueOf(expense.priceWithoutVat.getValue()));
            ((EditText) ActivityMD.getActivity().findViewById(R.id.prize_with_vat)).setText(String.valueOf(expense.priceWithVat.getValue()));
            ((EditText) ActivityMD.getActivity().findViewById(R.id.note)).setText(expense.note.getValue());
        }
        else
        {
            ((EditText) ActivityMD.getActivity().findViewById(R.id.station)).setText(settingsApplication.lastFuelStation.getValue());
        }

        // show expense date
        Calendar date_cal = Calendar.getInstance();
        // A new expense shows the current date and time; stored dates are in milliseconds.
        if (expense != null) date_cal.setTimeInMillis(expense.date.getValue());
        // Uses the same pattern as the picker and beforeSave, so text written here parses back
        // there.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
        ((EditText) ActivityMD.getActivity().findViewById(R.id.date)).setText(sdf.format(date_cal.getTime()));

        // Expense type
        Spinner types = (Spinner) ActivityMD.getActivity().findViewById(R.id.type);
        // Aliases "1" and "12" are the types that show the company, litres and station rows. For
        // any other type those rows are hidden and litres is forced to 1, so beforeSave's unit
        // price equals the total price.
        types.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
            {
                ScreenApplication.PickerItem item = (ScreenApplication.PickerItem) adapterView.getItemAtPosition(position);
                if(item.getAlias().equals("1")
                || item.getAlias().equals("12"))
                {
                    ActivityMD.getActivity().findViewById(R.id.layout_expense_company).setVisibility(View.VISIBLE);
                    ActivityMD.getActivity().findViewById(R.id.layout_expense_litres).setVisibility(View.VISIBLE);
                    ActivityMD.getActivity().findViewById(R.id.layout_expense_station).setVisibility(View.VISIBLE);
                }
                else
                {
                    ActivityMD.getActivity().findViewById(R.id.layout_expense_company).setVisibility(View.GONE);
                    ActivityMD.getActivity().findViewById(R.id.layout_expense_litres).setVisibility(View.GONE);
                    ActivityMD.getActivity().findViewById(R.id.layout_expense_station).setVisibility(View.GONE);
                    ((EditText) ActivityMD.getActivity().findViewById(R.id.litres)).setText("1");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
            }
        });

        // Type names follow the application language setting: "sk" picks the Slovak list, anything
        // else the English one.
        ArrayList<PickerItem> optionsTypes = null;
        if(ApplicationMD.getSettingsApplication().language.getValue().equals("sk"))
        {
            optionsTypes = getSpinnerOptions(Expenses.getTypesSk(), true);
        }
        else
        {
            optionsTypes = getSpinnerOptions(Expenses.getTypesEn(), true);
        }

        setSpinnerOptions(types, optionsTypes);

        // A new expense leaves the type at the spinner's first option.
        if(expense != null)
        {
            setSpinnerValue(types, expense.typeId.getValue(), optionsTypes);
        }



        // Country
        Spinner countries = (Spinner) ActivityMD.getActivity().findViewById(R.id.country);
        ArrayList<PickerItem> optionsCountries = getSpinnerOptions(Expenses.getCountries(), false);
        setSpinnerOptions(countries, optionsCountries);

        // A new expense defaults to a fixed country id; a saved one reuses its own.
        if(expense != null) setSpinnerValue(countries, expense.countryId.getValue(), optionsCountries);
        else                setSpinnerValue(countries, "41", optionsCountries);



        // Company
        Spinner companies = (Spinner) ActivityMD.getActivity().findViewById(R.id.company);
        ArrayList<PickerItem> optionsCompanies = getSpinnerOptions(Expenses.getCompanies(), false);
        setSpinnerOptions(companies, optionsCompanies);
        if(expense != null)
        {
            setSpinnerValue(companies, expense.companyId.getValue(), optionsCompanies);
        }
        else
        {
            // A new expense preselects the company stored on the last save.
            setSpinnerValue(companies, settingsApplication.lastFuelCompany.getValue(), optionsCompanies);
        }


        // VAT rate
        Spinner vatRates = (Spinner) ActivityMD.getActivity().findViewById(R.id.vat_rate);
        LinkedHashMap<String,Entity> vrs;
        // Keys are whole-number rate strings such as "20".
        vrs = Expenses.getVatRates();

            // if exists VAT rate in saved expense, add this VAT rate to the list
            if (expense != null && vrs.get(String.valueOf((int) expense.vatRate.getValue())) == null) {
                // A saved rate missing from the list is added with id and name both set to its
                // integer text, so the spinner can still select it. For example, 23.0 becomes
                // "23"; any fraction is dropped by the cast.
                Entity item = new Entity();
                item.id.setValue(String.valueOf((int) expense.vatRate.getValue()));
                item.name.setValue(String.valueOf((int) expense.vatRate.getValue()));
                vrs.put(String.valueOf((int) expense.vatRate.getValue()), item);
            }


        final ArrayList<PickerItem> optionsVAT = getSpinnerOptions(vrs, false);

        // Changing the rate recomputes the price with VAT from the price without VAT, e.g. 100 at
        // rate 20 gives 120.0. An unparsable price counts as 0.
        vatRates.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                double pw = 0.00;
                try {
                    pw = Double.valueOf(((EditText) ActivityMD.getActivity().findViewById(R.id.prize_without_vat)).getText().toString());
                } catch (Exception e) {
                }

                PickerItem item = (PickerItem) adapterView.getItemAtPosition(position);
                // The alias is the rate in percent, parsed as a number.
                double vatRate = Double.valueOf(item.getAlias());
                double unitPriceWithVat = pw * (1 + vatRate / 100);
                // Rounded with factor 100.0 before being written. The with-VAT watcher is detached
                // around the write so it does not compute the price without VAT back from this
                // rounded value.
                unitPriceWithVat = Helper.getRoundedValue(unitPriceWithVat, 100.0);

                ((EditText) ActivityMD.getActivity().findViewById(R.id.prize_with_vat)).removeTextChangedListener(textWatcherWithVat);
                ((EditText) ActivityMD.getActivity().findViewById(R.id.prize_with_vat)).setText(String.valueOf(unitPriceWithVat));
                ((EditText) ActivityMD.getActivity().findViewById(R.id.prize_with_vat)).addTextChangedListener(textWatcherWithVat);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        setSpinnerOptions(vatRates, optionsVAT);

        if(expense != null)
        {
            // Uses the same integer key as the missing rate added above.
            setSpinnerValue(vatRates, String.valueOf((int) expense.vatRate.getValue()), optionsVAT);

        }



        // keep prices with and without VAT in sync
        ((EditText) ActivityMD.getActivity().findViewById(R.id.prize_without_vat)).addTextChangedListener(textWatcherWithoutVat);
        ((EditText) ActivityMD.getActivity().findViewById(R.id.prize_with_vat)).addTextChangedListener(textWatcherWithVat);



        // Currency
        Spinner currency = (Spinner) ActivityMD.getActivity().findViewById(R.id.currency);
        ArrayList<PickerItem> optionsCurrency = getSpinnerOptions(Expenses.getCurrencies(), false);
        setSpinnerOptions(currency, optionsCurrency);
        // A new expense defaults to "EUR"; a saved one keeps its currency.
        if(expense != null) setSpinnerValue(currency, expense.currencyId.getValue(), optionsCurrency);
        else                setSpinnerValue(currency, "EUR", optionsCurrency);


        // DELETE
        ActivityMD.getActivity().findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog gets the expense field as it is at click time.
                final DialogConfirmDeleteExpense dialog = new DialogConfirmDeleteExpense(expense);
                dialog.show();
            }
        });

        // Deleting needs both a saved expense and the delete privilege.
        if(expense != null && User.hasPrivilege("expenses", "delete"))
        {
            ActivityMD.getActivity().findViewById(R.id.delete).setVisibility(View.VISIBLE);
        }
        else
        {
            ActivityMD.getActivity().findViewById(R.id.delete).setVisibility(View.GONE);
        }



        // Covers approved expenses and users without the edit privilege. Text fields and spinners
        // are disabled, and save and delete are hidden, which overrides the delete visibility set
        // just above.
        if(expense != null && expense.approved.getValue() || !User.hasPrivilege("expenses", "edit"))
        {
            ((EditText) ActivityMD.getActivity().findViewById(R.id.litres)).setEnabled(false);
            ((EditText) ActivityMD.getActivity().findViewById(R.id.station)).setEnabled(false);
            ((EditText) ActivityMD.getActivity().findViewById(R.id.prize_without_vat)).setEnabled(false);
            ((EditText) ActivityMD.getActivity().findViewById(R.id.prize_with_vat)).setEnabled(false);
            ((EditText) ActivityMD.getActivity().findViewById(R.id.note)).setEnabled(false);
            ActivityMD.getActivity().findViewById(R.id.save).setVisibility(View.GONE);
            ActivityMD.getActivity().findViewById(R.id.delete).setVisibility(View.GONE);

            types.setEnabled(false);
            countries.setEnabled(false);
            companies.setEnabled(false);
            currency.setEnabled(false);
            vatRates.setEnabled(false);
        }

        // SAVE
        ActivityMD.getActivity().findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared before any check, so onDrawing stops restoring this form even when
                // validation fails and the handler returns.
                ScreenExpense.this.view = null; // to prevent draw saving screen
                // Without a current vehicle the user is sent to pick one and nothing is saved.
                if (Vehicle.getCurrentVehicle() == null)
                {
                    Screen.showScreen(ScreenVehicles.class);
                }
                else if (!beforeSave()) return;
                else
                {
                    // save settings
                    final SettingsApplication settingsApplication = ApplicationMD.getSettingsApplication();
                    // beforeSave has filled the expense, creating it if it was null, so these read
                    // the values just entered. beforeSave does not set the card, so that value is
                    // whatever the expense already held.
                    settingsApplication.lastFuelStation.setValue(expense.station.getValue());
                    settingsApplication.lastFuelCompany.setValue(expense.companyId.getValue());
                    settingsApplication.lastFuelCard.setValue(expense.card.getValue());
                    settingsApplication.save();

                    ActivityMD.getActivity().hideKeyboard();

                    // Refreshing is turned on before ConnectorSetExpense is started with the
                    // filled expense.
                    ActivityMD.startRefreshing();
                    new ConnectorSetExpense(expense).start();

                }
            }
        });

        // Reported under the same name for new and existing expenses.
        ApplicationMD.trackScreen("NEW EXPENSE");
    }


    /**
     * Copies every form value into the expense, creating it for a new one, and then validates.
     * Values are written before the checks, so the expense holds the form data even when false is
     * returned. A toast names the first missing value.
     */
    public boolean beforeSave()
    {
        if (expense == null) expense = new Expense();

        // date
        String dateText = ((EditText) ActivityMD.getActivity().findViewById(R.id.date)).getText().toString();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
        try {
            // A date that does not parse leaves the previous date in place; the check below
            // rejects it only if that date is 0.
            Date date = dateFormatter.parse(dateText);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            this.expense.date.setValue(calendar.getTimeInMillis());

        } catch (Exception e) {
            e.printStackTrace();
        }

        // type
        Spinner types = (Spinner) ActivityMD.getActivity().findViewById(R.id.type);
        // Each spinner carries its id as the PickerItem alias, and that alias is what gets stored.
        PickerItem item = (PickerItem) types.getSelectedItem();
        this.expense.typeId.setValue(item.getAlias());

        // country
        Spinner countries = (Spinner) ActivityMD.getActivity().findViewById(R.id.country);
        item = (PickerItem) countries.getSelectedItem();
        this.expense.countryId.setValue(item.getAlias());

        // company
        Spinner companies = (Spinner) ActivityMD.getActivity().findViewById(R.id.company);
        item = (PickerItem) companies.getSelectedItem();
        this.expense.companyId.setValue(item.getAlias());
        this.expense.station.setValue(((EditText) ActivityMD.getActivity().findViewById(R.id.station)).getText().toString());


        // amount
        try {
            // Each numeric field that fails to parse, such as an empty box, keeps the expense's
            // previous value instead of stopping the save.
            this.expense.amount.setValue(Double.valueOf(((EditText) ActivityMD.getActivity().findViewById(R.id.litres)).getText().toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // price without VAT
        try {
            this.expense.priceWithoutVat.setValue(Double.valueOf(((EditText) ActivityMD.getActivity().findViewById(R.id.prize_without_vat)).getText().toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // price with VAT
        try {
            this.expense.priceWithVat.setValue(Double.valueOf(((EditText) ActivityMD.getActivity().findViewById(R.id.prize_with_vat)).getText().toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // currency
        Spinner currencies = (Spinner) ActivityMD.getActivity().findViewById(R.id.currency);
        item = (PickerItem) currencies.getSelectedItem();
        this.expense.currencyId.setValue(item.getAlias());

        // note
        this.expense.note.setValue(((EditText) ActivityMD.getActivity().findViewById(R.id.note)).getText().toString());


        // test the values
        if (this.expense.date.getValue() == 0) {
            Toast.makeText(ActivityMD.getActivity(), ActivityMD.getActivity().getString(R.string.enter_expense_date), Toast.LENGTH_LONG).show();
            return false;
        }
        // Zero litres is rejected only for types "1" and "12", the ones that show the litres row;
        // other types have litres forced to 1 by the type listener.
        if (this.expense.amount.getValue() == 0
         && (this.expense.typeId.getValue().equals("1") || this.expense.typeId.getValue().equals("12"))) {
            Toast.makeText(ActivityMD.getActivity(), ActivityMD.getActivity().getString(R.string.enter_expense_amount), Toast.LENGTH_LONG).show();
            return false;
        }
        // The price without VAT is required for every type; the price with VAT is not checked.
        if (this.expense.priceWithoutVat.getValue() == 0) {
            Toast.makeText(ActivityMD.getActivity(), ActivityMD.getActivity().getString(R.string.enter_expense_prize), Toast.LENGTH_LONG).show();
            return false;
        }

        // VAT rate
        Spinner vatRates = (Spinner) ActivityMD.getActivity().findViewById(R.id.vat_rate);
        try {
            // The rate is read only after the checks pass; an unreadable alias stores 0.
            this.expense.vatRate.setValue(Double.valueOf(((PickerItem) vatRates.getSelectedItem()).getAlias()));
        }
        catch (Exception e)
        {
            this.expense.vatRate.setValue(0.00d);
        }

        // Unit prices divide the totals by the amount, with 0 treated as 1. For example, 50.00 for
        // 40 litres gives 1.25, and 61.50 with VAT gives 1.5375.
        this.expense.unitPrice.setValue(this.expense.priceWithoutVat.getValue() / (this.expense.amount.getValue() == 0 ? 1 : this.expense.amount.getValue()));
        this.expense.unitPriceWithVat.setValue(this.expense.priceWithVat.getValue() / (this.expense.amount.getValue() == 0 ? 1 : this.expense.amount.getValue()));
        return true;
    }


    /**
     * Recomputes the with-VAT price whenever the without-VAT price changes: 100 at rate 20 gives
     * 120.0, rounded with factor 100.0. The price is parsed first, so if it is not a number the
     * rate is never read and the result is computed from 0. If only the rate fails, the price is
     * copied unchanged.
     */
    private TextWatcher textWatcherWithoutVat =new TextWatcher(){
        @Override
        public void afterTextChanged (Editable s) {
            double pw = 0.00;
            double vatRate = 0.00;

            try
            {
                pw = Double.valueOf(s.toString());
                Spinner vatRates = (Spinner) ActivityMD.getActivity().findViewById(R.id.vat_rate);
                vatRate = Double.valueOf(((PickerItem) vatRates.getSelectedItem()).getAlias());
            }
            catch(Exception e)
            {
            }

            double unitPriceWithVat = pw * (1 + vatRate / 100);
            // The other watcher is removed around setText and added back afterwards. Without this,
            // each write would trigger the other watcher and the two fields would keep rewriting
            // each other.
            unitPriceWithVat = Helper.getRoundedValue(unitPriceWithVat, 100.0);

            ((EditText) ActivityMD.getActivity().findViewById(R.id.prize_with_vat)).removeTextChangedListener(textWatcherWithVat);
            ((EditText) ActivityMD.getActivity().findViewById(R.id.prize_with_vat)).setText(String.valueOf(unitPriceWithVat));
            ((EditText) ActivityMD.getActivity().findViewById(R.id.prize_with_vat)).addTextChangedListener(textWatcherWithVat);
        }

        @Override
        public void beforeTextChanged (CharSequence s,
                                       int start, int count, int after){}
        @Override
        public void onTextChanged  (CharSequence s,
                                    int start, int before, int count){}
    };


    /**
     * Works in the opposite direction to the watcher above: it divides by (1 + rate/100), e.g. 121
     * at rate 21 gives 100.0. It rounds with factor 1000.0 rather than 100.0. The same fallbacks
     * apply: an unparsable price gives 0, and an unreadable rate copies the price.
     */
    private TextWatcher textWatcherWithVat =new TextWatcher(){
        @Override
        public void afterTextChanged (Editable s) {

            double pwv = 0.00;
            double vatRate = 0.00;

            try
            {
                pwv = Double.valueOf(s.toString());
                Spinner vatRates = (Spinner) ActivityMD.getActivity().findViewById(R.id.vat_rate);
                vatRate = Double.valueOf(((PickerItem) vatRates.getSelectedItem()).getAlias());
            }
            catch(Exception e)
            {
            }

            double unitPriceWithoutVat = pwv / (1 + vatRate / 100);
            // Detaching textWatcherWithoutVat here stops the forward watcher from recomputing, and
            // rounding again, the with-VAT value the user is typing.
            unitPriceWithoutVat = Helper.getRoundedValue(unitPriceWithoutVat, 1000.0);

            ((EditText) ActivityMD.getActivity().findViewById(R.id.prize_without_vat)).removeTextChangedListener(textWatcherWithoutVat);
            ((EditText) ActivityMD.getActivity().findViewById(R.id.prize_without_vat)).setText(String.valueOf(unitPriceWithoutVat));
            ((EditText) ActivityMD.getActivity().findViewById(R.id.prize_without_vat)).addTextChangedListener(textWatcherWithoutVat);
      }
        @Override
        public void beforeTextChanged (CharSequence s,
                                       int start, int count, int after){}
        @Override
        public void onTextChanged  (CharSequence s,
                                    int start, int before, int count){}
    };

}
