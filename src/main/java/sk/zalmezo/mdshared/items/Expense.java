/*
 * An expense list row: getView shows an icon by type id, an optional note and station, the
 * localized type name, the total with VAT in the expense's currency, the date and, when the amount
 * is not 1, a quantity line. Clicking the row opens ScreenExpense for this expense. Type and
 * currency names come from lookup tables in Expenses keyed by id strings, and the language setting
 * picks Slovak or English text.
 */
package sk.zalmezo.mdshared.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import sk.zalmezo.framework.basics.ListItem;
import sk.zalmezo.framework.basics.properties.PropertyBoolean;
import sk.zalmezo.framework.basics.properties.PropertyDouble;
import sk.zalmezo.framework.basics.properties.PropertyLong;
import sk.zalmezo.framework.basics.properties.PropertyText;
import sk.zalmezo.framework.helpers.Helper;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.containers.Expenses;
import sk.zalmezo.mdshared.ui.screens.ScreenExpense;

public class Expense extends ListItem {

	private static final long serialVersionUID = 1L;

	/**
	 * Each property pairs its field key with a default; type, country, company and currency are
	 * referenced by id strings.
	 */
	public PropertyText id = new PropertyText("id", "");
	public PropertyText typeId = new PropertyText("expenseTypeId", "");
	public PropertyLong date = new PropertyLong("date", 0);
	public PropertyText countryId = new PropertyText("countryId", "");
	public PropertyText companyId = new PropertyText("companyId", "");
	public PropertyText station = new PropertyText("station", "");
	public PropertyDouble amount = new PropertyDouble("amount", 0.0);
	public PropertyDouble unitPrice = new PropertyDouble("price", 0.0);
	public PropertyDouble unitPriceWithVat = new PropertyDouble("priceWithVat", 0.0);
	public PropertyDouble vatRate = new PropertyDouble("vatRate", 0.0);
	public PropertyDouble priceWithoutVat = new PropertyDouble("priceWithoutVat", 0.0);
	public PropertyDouble priceWithVat = new PropertyDouble("priceWithVat", 0.0);
	public PropertyText currencyId = new PropertyText("currencyId", "");
	public PropertyDouble exchangeRate = new PropertyDouble("exchangeRate", 0.0);
	public PropertyText card = new PropertyText("card", "");
	public PropertyText note = new PropertyText("note", "");
	public PropertyBoolean privateExpense = new PropertyBoolean("privateExpense", false);
	public PropertyBoolean approved = new PropertyBoolean("approved", false);

	
	
	@Override
	public View getView(Context activity, View view, ViewGroup parent) {
		
		if (view == null) view = LayoutInflater.from(activity).inflate(R.layout.item_expense, parent, false);
		
		((ImageView)view.findViewById(R.id.image)).setImageResource(getDrawableResourceByType());
		
		// Station applies only to type "1" with a nonempty station; an empty note with no
		// applicable station hides both views, otherwise the note view shows even with empty text,
		// e.g. type "1", no note and a station show an empty note plus the station.
		if ((note.getValue().equals("")) &&
				((station.getValue().equals("") && typeId.getValue().equals("1")) ||
				!typeId.getValue().equals("1"))) {
			((TextView)view.findViewById(R.id.note)).setVisibility(View.GONE);
			((TextView)view.findViewById(R.id.card)).setVisibility(View.GONE);
		} else {
			((TextView)view.findViewById(R.id.note)).setVisibility(View.VISIBLE);
			((TextView)view.findViewById(R.id.note)).setText(note.getValue());
			
			// The same station rule decides whether the card view shows the station text.
			if ((station.getValue().equals("") && typeId.getValue().equals("1")) || !typeId.getValue().equals("1")) {
				((TextView)view.findViewById(R.id.card)).setVisibility(View.GONE);
			} else {
				((TextView)view.findViewById(R.id.card)).setVisibility(View.VISIBLE);
				((TextView)view.findViewById(R.id.card)).setText(station.getValue());
				((TextView)view.findViewById(R.id.card)).setSelected(true);
			}
		}
		
		// Holds the type name, chosen by language; any exception from the lookup is caught and the
		// name stays empty.
		String countryName = "";
		
		try {
			if (ApplicationMD.getSettingsApplication().language.getValue().equals("sk")) { 
				countryName = Expenses.getTypesSk().get(this.typeId.getValue()).name.getValue();
			} else {
				countryName = Expenses.getTypesEn().get(this.typeId.getValue()).name.getValue();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String currencyName = "";
		
		try {
			// The currency name falls back to empty the same way.
			currencyName = Expenses.getCurrencies().get(this.currencyId.getValue()).name.getValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		((TextView)view.findViewById(R.id.prize)).setText((ApplicationMD.getSettingsApplication().language.getValue().equals("sk") ? 
															"Spolu s DPH : " : 
															"Together with vat : " ) + 
				                                          Helper.getRoundedValue(priceWithVat.getValue(), 100) + 
				                                          " " +
				                                          currencyName);
		
		((TextView)view.findViewById(R.id.date)).setText(Helper.getDateAsText(this.date.getValue()));
		
		// An amount of exactly 1 leaves the quantity line blank; otherwise fuel, type "1", reads
		// as litres for the rounded unit price with VAT, e.g. amount 40.0 starts with "40.0l", and
		// other types read as amount, " x ", then the price.
		if (this.amount.getValue() != 1) {
			if (this.typeId.getValue().equals("1")) {
				((TextView)view.findViewById(R.id.litres)).setText(amount.getValue() + 
																   "l " + 
																   (ApplicationMD.getSettingsApplication().language.getValue().equals("sk") ? "za " : "for ") + 
                      											   (Helper.getRoundedValue(unitPriceWithVat.getValue(), 1000)) + " " +
                                                                   currencyName);
			} else {
				((TextView)view.findViewById(R.id.litres)).setText(amount.getValue() + 
						 										   " x " + 
						                                           (Helper.getRoundedValue(unitPriceWithVat.getValue(), 1000)) + " " +
                                                                   currencyName);
			}
		} else {
			((TextView)view.findViewById(R.id.litres)).setText("");
		}
		
		((TextView)view.findViewById(R.id.company)).setText(countryName);
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new ScreenExpense(Expense.this).show();
			}
		});
		
		
		return view;
	}

	/**
	 * Maps type ids "1" to "12" to icons, with "4" and "5" sharing one and "10" and "11" sharing
	 * another; any other id, including empty, gets the generic icon.
	 */
	private int getDrawableResourceByType() {
		int resource = R.drawable.ic_expense_other;
		
		if (typeId.getValue().equals("1")) {
			resource = R.drawable.ic_expense_fuel;
		} else if (typeId.getValue().equals("2")) {
			resource = R.drawable.ic_expense_stk;
		} else if (typeId.getValue().equals("3")) {
			resource = R.drawable.ic_expense_ek;
		} else if (typeId.getValue().equals("4")) {
			resource = R.drawable.ic_expense_pzp;
		} else if (typeId.getValue().equals("5")) {
			resource = R.drawable.ic_expense_pzp;
		} else if (typeId.getValue().equals("6")) {
			resource = R.drawable.ic_expense_highway;
		} else if (typeId.getValue().equals("7")) {
			resource = R.drawable.ic_expense_wash;
		} else if (typeId.getValue().equals("8")) {
			resource = R.drawable.ic_expense_service;
		} else if (typeId.getValue().equals("9")) {
			resource = R.drawable.ic_expense_maintenance;
		} else if (typeId.getValue().equals("10")) {
			resource = R.drawable.ic_expense_coll;
		} else if (typeId.getValue().equals("11")) {
			resource = R.drawable.ic_expense_coll;
		} else if (typeId.getValue().equals("12")) {
			resource = R.drawable.ic_expense_adblue;
		}
		
		return resource;
	}

}
