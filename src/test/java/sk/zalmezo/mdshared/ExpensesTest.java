/*
 * Robolectric tests that drive the expense screens of a vehicle through the real activity against
 * the in-memory backend store. The dispatcher pages and filters the list, a driver records a
 * refuelling, the dispatcher edits one expense and a driver deletes one. Each test signs in with
 * the base-class helpers and taps views by their visible text. It then checks what the screen
 * shows and also what the backend store holds afterwards. The expense() helper returns the live
 * store object, so a test can change server data between two taps.
 */
package sk.zalmezo.mdshared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import sk.zalmezo.framework.ui.Dialog;
import sk.zalmezo.mdshared.containers.Expenses;
import sk.zalmezo.mdshared.ui.dialogs.DialogConfirmDeleteExpense;
import sk.zalmezo.mdshared.ui.dialogs.DialogExpensesType;
import sk.zalmezo.mdshared.ui.screens.ScreenApplication;
import sk.zalmezo.mdshared.ui.screens.ScreenExpense;
import sk.zalmezo.mdshared.ui.screens.ScreenExpenses;

/**
 * Expenses of a vehicle: the list with paging and the type filter, a new expense, an edit and a delete.
 */
public class ExpensesTest extends AppTestBase
{
	/**
	 * The filter dialog puts the type used last first. Without this reset, a type picked in one
	 * test would still lead the list in the next, and the order checked in the first test would
	 * change.
	 */
	@Before
	public void forgetLookups()
	{
		// The lookups and their usage counts are static: each test loads them afresh.
		Expenses.getTypesSk().clear();
		Expenses.getTypesEn().clear();
		Expenses.getVatRates().clear();
		Expenses.getCurrencies().clear();
		Expenses.getCompanies().clear();
		Expenses.getCountries().clear();
	}

	@Test
	@Config(application = ApplicationMD.class)
	public void dispatcherPagesAndFiltersExpenses() throws Exception
	{
		// Dates are stored in seconds. 200000 s is about 2.3 days back, and each added expense is
		// one second older than the one before, so the 22 dates are all distinct.
		long now = System.currentTimeMillis() / 1000;
		// With the vehicle's two seeded expenses this makes 24, more than the 20 that one page
		// loads.
		for (int i = 0; i < 22; i++)
			backend.store().getJSONArray("expenses").put(new JSONObject().put("id", String.valueOf(500 + i)).put("vehicleId", "101")
					.put("expense_type", "3").put("krajina_id", "41").put("company", "").put("fuel_station", "").put("date", now - 200000 - i)
					.put("amount", 1.0).put("unit_price", 10).put("unit_price_with_vat", 12.3).put("vat_rate", 23).put("currency", "EUR")
					.put("note", "Známka " + i).put("private", "f").put("approved", false));
		openExpensesAsDispatcher();
		assertEquals(ScreenExpenses.class, screen().getClass());
		assertTrue(shows("Parkovanie Nitra"));
		// Only the first page is loaded at first.
		assertEquals(20, list().getCount());

		// Scrolling near the end loads the next page.
		list().setSelection(15);
		settle();
		// 20 from the first page plus the remaining 4.
		assertEquals(24, list().getCount());

		tap(root(), activity.getString(R.string.layout_filter));
		assertTrue(Dialog.getCurrentDialog() instanceof DialogExpensesType);
		// The first entry removes the filter; the entries after it are the expense types.
		assertEquals(List.of("Všetky typy výdavkov", "Tankovanie PHM", "AdBlue", "Parkovné", "Diaľničná známka", "Umývanie"), dialogTexts());
		tap(dialogRoot(), "Parkovné");
		assertEquals(1, list().getCount());
		assertTrue(shows("Parkovanie Nitra"));
		assertFalse(shows("Známka"));
		// While a type filter is on, the filter icon switches to the selected drawable.
		assertEquals(R.drawable.filter_selected, shadowOf(((ImageView) view(R.id.filterImage)).getDrawable()).getCreatedFromResId());

		// The type just used comes first next time.
		tap(root(), activity.getString(R.string.layout_filter));
		// Index 0 always holds the "all types" entry, so the most recently used type is at index
		// 1.
		assertEquals("Parkovné", dialogTexts().get(1));
		tap(dialogRoot(), "Všetky typy výdavkov");
		// Clearing the filter starts again from the first page, so the count is 20, not 24.
		assertEquals(20, list().getCount());
	}

	@Test
	public void driverRecordsRefuelling() throws Exception
	{
		signInDriver();
		tap(root(), activity.getString(R.string.menu_expenses));
		tap(root(), activity.getString(R.string.layout_add_expense));
		assertEquals(ScreenExpense.class, screen().getClass());
		// Pre-filled from the last refuelling before now.
		assertEquals("350.0", text(R.id.litres));
		assertEquals("Slovnaft Trnava D1", text(R.id.station));
		// The company spinner is set from the same last refuelling as the litres and the station.
		assertEquals("Slovnaft", ((ScreenApplication.PickerItem) ((Spinner) view(R.id.company)).getSelectedItem()).getName());

		// The date picker opens by itself; a day before any refuelling has nothing to pre-fill.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -5);
		// The form opens the date picker without a tap; confirming the date then opens the time
		// picker.
		DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		datePicker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		click(datePicker.getButton(DialogInterface.BUTTON_POSITIVE));
		TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		timePicker.updateTime(10, 30);
		click(timePicker.getButton(DialogInterface.BUTTON_POSITIVE));
		String date = text(R.id.date);
		// Only the end is checked, so the test does not depend on how the date part is formatted.
		assertTrue(date, date.endsWith(" 10:30"));
		// Five days back is earlier than every stored refuelling, so litres and station fall back
		// to empty values.
		assertEquals("0.0", text(R.id.litres));
		assertEquals("", text(R.id.station));

		// Save checks the fields in order: date, then amount, then price. Each failed save shows a
		// toast for the first missing field and stays on the form.
		type(R.id.date, "");
		click(view(R.id.save));
		assertEquals(activity.getString(R.string.enter_expense_date), ShadowToast.getTextOfLatestToast());
		type(R.id.date, date);
		click(view(R.id.save));
		assertEquals(activity.getString(R.string.enter_expense_amount), ShadowToast.getTextOfLatestToast());
		type(R.id.litres, "40");
		click(view(R.id.save));
		assertEquals(activity.getString(R.string.enter_expense_prize), ShadowToast.getTextOfLatestToast());

		// Prices follow each other through the VAT rate.
		type(R.id.prize_without_vat, "50");
		// Net 50 at the first rate, 23 %: 50 × 1.23 = 61.5.
		assertEquals("61.5", text(R.id.prize_with_vat));
		((Spinner) view(R.id.vat_rate)).setSelection(1);
		settle();
		// The second spinner entry is 19 %, which is saved as vat_rate 19 below: 50 × 1.19 = 59.5.
		assertEquals("59.5", text(R.id.prize_with_vat));
		type(R.id.prize_with_vat, "119");
		// Typing the gross price works backwards: 119 / 1.19 = 100.0.
		assertEquals("100.0", text(R.id.prize_without_vat));
		type(R.id.station, "OMV Senec");
		click(view(R.id.save));

		assertEquals(ScreenExpenses.class, screen().getClass());
		// The two seeded expenses plus the new one; the last row is selected so that it gets laid
		// out and can be found by text.
		assertEquals(3, list().getCount());
		list().setSelection(2);
		settle();
		assertTrue(shows("OMV Senec"));
		assertTrue(shows("Spolu s DPH : 119.0 EUR"));
		// 404 is the id the backend gives to the new expense.
		JSONObject saved = expense("404");
		assertEquals("101", saved.getString("vehicleId"));
		assertEquals("1", saved.getString("expense_type"));
		assertEquals(40.0, saved.getDouble("amount"), 0);
		// unit_price is the net price per litre: 100 / 40 = 2.5.
		assertEquals(2.5, saved.getDouble("unit_price"), 0.0001);
		assertEquals(19.0, saved.getDouble("vat_rate"), 0);
		assertEquals("EUR", saved.getString("currency"));

		// Leaving the form before the last refuelling arrives keeps the list.
		view(R.id.addButton).performClick();
		activity.onBackPressed();
		// The late pre-fill response is let in after back was pressed, while the list is already
		// showing.
		settle();
		assertEquals(ScreenExpenses.class, screen().getClass());
	}

	@Test
	@Config(application = ApplicationMD.class)
	public void dispatcherEditsExpenseButNotApprovedOne() throws Exception
	{
		openExpensesAsDispatcher();
		// This seeded expense is already approved.
		tap(root(), "Slovnaft Trnava D1");
		assertEquals(ScreenExpense.class, screen().getClass());
		assertTrue(shows(activity.getString(R.string.expense_already_approved)));
		// For an approved expense the save button is hidden and the fields are disabled.
		assertEquals(View.GONE, view(R.id.save).getVisibility());
		assertFalse(view(R.id.prize_with_vat).isEnabled());

		activity.onBackPressed();
		settle();
		tap(root(), "Parkovanie Nitra");
		assertFalse(shows(activity.getString(R.string.expense_already_approved)));
		// The litres row belongs only to refuelling, so it is hidden for parking.
		assertEquals(View.GONE, view(R.id.layout_expense_litres).getVisibility());
		type(R.id.prize_with_vat, "6.15");
		type(R.id.note, "Parkovanie Trnava");
		// Approved on the server meanwhile: the server refuses the change.
		expense("402").put("approved", true);
		click(view(R.id.save));
		// The server's refusal appears in a dialog, and the stored note stays unchanged.
		assertTrue(dialogTexts().contains(activity.getString(R.string.expense_already_approved)));
		assertEquals("Parkovanie Nitra", expense("402").getString("note"));
		// The dialog is closed first so the second save can be tapped.
		Dialog.hide();
		expense("402").put("approved", false);
		click(view(R.id.save));

		assertEquals(ScreenExpenses.class, screen().getClass());
		assertTrue(shows("Parkovanie Trnava"));
		assertTrue(shows("Spolu s DPH : 6.15 EUR"));
		assertEquals("Parkovanie Trnava", expense("402").getString("note"));
		assertEquals(6.15, expense("402").getDouble("unit_price_with_vat"), 0.0001);
		// The edit replaces the expense in place, so no entry is added.
		assertEquals(3, backend.store().getJSONArray("expenses").length());
	}

	@Test
	public void driverDeletesExpense() throws Exception
	{
		signInDriver();
		tap(root(), activity.getString(R.string.menu_expenses));
		tap(root(), "Parkovanie Nitra");
		click(view(R.id.delete));
		assertTrue(Dialog.getCurrentDialog() instanceof DialogConfirmDeleteExpense);
		// Cancelling keeps the form open.
		click(dialogView(R.id.button_cancel));
		assertEquals(ScreenExpense.class, screen().getClass());

		click(view(R.id.delete));
		click(dialogView(R.id.button_ok));
		assertEquals(ScreenExpenses.class, screen().getClass());
		assertFalse(shows("Parkovanie Nitra"));
		assertTrue(shows("Slovnaft Trnava D1"));
		// expense() returns null once no entry has the id.
		assertNull(expense("402"));
	}

	/**
	 * Signs in, opens vehicle 101 by its registration text, then taps the vehicle tab whose icon
	 * was created from the wallet drawable.
	 */
	private void openExpensesAsDispatcher()
	{
		signInDispatcher();
		tap(root(), "BA-123AB (BA-456YZ)");
		// The vehicle's tabs: the wallet is its expenses.
		for (ImageView image : all(root(), ImageView.class))
			if (image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.ic_wallet) tap(image);
	}

	/**
	 * A linear scan by id string that returns the live object, so a put on it changes what the
	 * backend serves for the next request.
	 */
	private JSONObject expense(String id) throws Exception
	{
		for (int i = 0; i < backend.store().getJSONArray("expenses").length(); i++)
			if (backend.store().getJSONArray("expenses").getJSONObject(i).getString("id").equals(id)) return backend.store().getJSONArray("expenses").getJSONObject(i);
		return null;
	}
}
