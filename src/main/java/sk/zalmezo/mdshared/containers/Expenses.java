/*
 * Holds expenses keyed by string in insertion order, with a start offset, a fixed count of 20, a
 * finished flag and a scroll position. It also holds static lookup tables for companies,
 * countries, currencies, Slovak and English types and VAT rates, shared by every instance.
 * getExpensesAsArrayList copies the expenses into a list of rows, and clearExpenses resets the
 * per-instance state.
 */
package sk.zalmezo.mdshared.containers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import sk.zalmezo.framework.basics.ListItem;
import sk.zalmezo.mdshared.items.Entity;
import sk.zalmezo.mdshared.items.Expense;

public class Expenses {

    /**
     * The lookup tables are static, so each setter replaces the table for every instance and every
     * caller at once.
     */
    private static LinkedHashMap<String, Entity> companies = new LinkedHashMap<String, Entity>();
    private static LinkedHashMap<String, Entity> countries = new LinkedHashMap<String, Entity>();
    private static LinkedHashMap<String, Entity> currencies = new LinkedHashMap<String, Entity>();
    private static LinkedHashMap<String, Entity> typesSk = new LinkedHashMap<String, Entity>();
    private static LinkedHashMap<String, Entity> typesEn = new LinkedHashMap<String, Entity>();
    private static LinkedHashMap<String, Entity> vatRates = new LinkedHashMap<String, Entity>();

    /**
     * Offset kept for callers; clearExpenses resets it to 0.
     */
    private int start = 0;
    /**
     * Fixed at 20 and exposed through getCount.
     */
    private final int count = 20;

    private boolean finished = false;

    private LinkedHashMap<String, Expense> expenses = new LinkedHashMap<String, Expense>();

    /**
     * Reset to 0 by clearExpenses.
     */
    public int lastScrollPosition = 0;

    public int getStart() {
        return this.start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    /**
     * Returns the live map, so edits made by callers show up in later calls to
     * getExpensesAsArrayList.
     */
    public LinkedHashMap<String, Expense> getExpensesList() {
        return this.expenses;
    }

    /**
     * Replaces the map reference; later clears then empty the map passed in here.
     */
    public void setExpenses(LinkedHashMap<String, Expense> expenses) {
        this.expenses = expenses;
    }

    /**
     * Empties the current map in place and resets the scroll position, offset and finished flag
     * together.
     */
    public void clearExpenses() {
        this.expenses.clear();
        this.lastScrollPosition = 0;
        this.setStart(0);
        this.setFinished(false);
    }

    /**
     * Each getter returns the shared map itself rather than a copy.
     */
    public static LinkedHashMap<String, Entity> getCompanies() {
        return companies;
    }

    public static void setCompanies(LinkedHashMap<String, Entity> companies) {
        Expenses.companies = companies;
    }

    public static LinkedHashMap<String, Entity> getCountries() {
        return countries;
    }

    public static void setCountries(LinkedHashMap<String, Entity> countries) {
        Expenses.countries = countries;
    }

    public static LinkedHashMap<String, Entity> getCurrencies() {
        return currencies;
    }

    public static void setCurrencies(LinkedHashMap<String, Entity> currencies) {
        Expenses.currencies = currencies;
    }

    /**
     * Slovak and English types are kept as two separate tables, each with its own getter and
     * setter.
     */
    public static LinkedHashMap<String, Entity> getTypesSk() {
        return typesSk;
    }

    public static LinkedHashMap<String, Entity> getTypesEn() {
        return typesEn;
    }

    public static void setTypesSk(LinkedHashMap<String, Entity> typesSk) {
        Expenses.typesSk = typesSk;
    }

    public static void setTypesEn(LinkedHashMap<String, Entity> typesEn) {
        Expenses.typesEn = typesEn;
    }

    public static LinkedHashMap<String, Entity> getVatRates() {
        return vatRates;
    }

    public static void setVatRates(LinkedHashMap<String, Entity> vatRates) {
        Expenses.vatRates = vatRates;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * Copies the expense values into a new list in insertion order; an empty map gives an empty
     * list.
     */
    public ArrayList<ListItem> getExpensesAsArrayList(){
        ArrayList<ListItem> expenseItems = new ArrayList<ListItem>();

        for (Map.Entry<String, Expense> entryExpenseItem : this.expenses.entrySet()) {
            Expense expenseItem = entryExpenseItem.getValue();

            expenseItems.add(expenseItem);
        }

        return expenseItems;
    }

    /**
     * Always 20.
     */
    public int getCount() {
        return this.count;
    }
}
