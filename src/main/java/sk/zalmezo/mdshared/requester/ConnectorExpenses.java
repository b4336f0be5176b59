/*
 * Loads one page of a vehicle's expenses from the server on its own thread, after making sure six
 * shared lookup tables are filled: Slovak and English expense types, VAT rates, currencies, fuel
 * companies and fuel countries. Each lookup method returns early when its static map in Expenses
 * already holds entries, so only the first run makes those requests. Parsed expenses are added to
 * the vehicle's expense list, keyed by id. The result goes out as a handler message: 13 after a
 * parsed page, and 1 when a lookup fails, the vehicle is unknown or parsing fails.
 */
package sk.zalmezo.mdshared.requester;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.framework.helpers.Helper;
import sk.zalmezo.framework.helpers.Logger;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.containers.Expenses;
import sk.zalmezo.mdshared.items.Entity;
import sk.zalmezo.mdshared.items.Expense;
import sk.zalmezo.mdshared.items.Vehicle;

public class ConnectorExpenses extends Thread
{
	/**
	 * vehicleId selects the vehicle in Vehicle.getVehicles(). An empty type leaves the type field
	 * out of the request.
	 */
	private String vehicleId, type;
	/**
	 * The paging window copied into the request: start is the offset and count is the page size.
	 */
	private int start, count;
	
	public ConnectorExpenses(String vehicleId, String type, int start, int count)
	{
		this.vehicleId = vehicleId;
		this.type = type;
		
		this.start = start;
		this.count = count;
	}
	
	@Override
	public void run()
	{
		// The && chain runs the lookups in this order and stops at the first one that returns
		// false. The later tables are then not requested, and the expense page is fetched only
		// when all six succeed.
		if(getExpensesTypes() && getExpensesTypesEn() && getExpensesVatRates() && getCurrencies() && getFuelCompanies() && getFuelCountries())
		{
			getExpenses();
		}
		else
		{
			ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
		}
	}
	
	private void getExpenses()
	{
		// The vehicle must already be known locally, because parsed expenses are stored on it.
		Vehicle vehicle = Vehicle.getVehicles().get(vehicleId);
		
		if(vehicle == null)
		{
			ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
			return;
		}
		
		RequestMD request = new RequestMD();		
		request.setActionName("getExpenses");
		// The type field is added only when it is non-empty. Example: vehicleId "V1", type "",
		// start 0 and count 20 give {"vehicleId":"V1", "start":0, "count":20}. The local start
		// declared below shadows the field only from that line on, so the paging offset is used
		// here.
		request.setData("{\"vehicleId\":\"" + vehicleId + "\", " + (!type.equals("") ? "\"type\":\"" + type + "\"," : "") + "\"start\":" + start + ", \"count\":" + count + "}");
		
		RequesterMD requester = new RequesterMD();
		long start = System.currentTimeMillis();
		JSONObject jsonData = requester.requestMD(request);
 
 		// The timing passed to trackSpeed covers only the requestMD call, measured from the local
 		// start.
 		ApplicationFramework.trackSpeed("Request", "getExpenses", System.currentTimeMillis() - start);
 		JSONArray jsonValues;
 		
		// When the request yields null, no handler message is sent and the list is left as it was.
		if(jsonData != null)
		{			
			try
			{
				// Parse data
				jsonValues = jsonData.getJSONObject("result").getJSONArray("expenses");
				
				Logger.log("ConnectorExpenses > Expenses count : " + jsonValues.length());
				
				// An empty page marks the list finished, which is how the end of paging is
				// signalled. Message 13 is still sent below.
				if(jsonValues.length() == 0)
				{
					vehicle.expenses.setFinished(true);
				}
				
				// Entries are added to the existing list rather than replacing it, so successive
				// pages accumulate. A repeated id overwrites the earlier entry.
				for(int i = 0; i < jsonValues.length(); i++)
				{
					JSONObject jsonValue = jsonValues.getJSONObject(i);
					
					Expense expense = new Expense();
					// id, country, company, station, currency and note are read with getString
					// without a null check, unlike the optional fields, so a missing key lands in
					// the catch.
					expense.id.setValue(jsonValue.getString("id"));			
					expense.countryId.setValue(jsonValue.getString("krajina_id"));
					expense.companyId.setValue(jsonValue.getString("company"));
					expense.station.setValue(jsonValue.getString("fuel_station"));
					
					if(!jsonValue.isNull("expense_type"))
					{
						expense.typeId.setValue(jsonValue.getString("expense_type"));
					}
					
					if(!jsonValue.isNull("date"))
					{
						// Server dates are in seconds and are stored in milliseconds; for example,
						// 60 becomes 60000.
						expense.date.setValue(jsonValue.getLong("date") * 1000);			
					}
					
					if(!jsonValue.isNull("amount"))
					{
						expense.amount.setValue(jsonValue.getDouble("amount"));
					}
					
					if(!jsonValue.isNull("unit_price"))
					{
						// Unit prices are passed to Helper.getRoundedValue with 1000, while the
						// two totals below use 100.
						expense.unitPrice.setValue(Helper.getRoundedValue(jsonValue.getDouble("unit_price"), 1000));
					}
					
					if(!jsonValue.isNull("unit_price_with_vat"))
					{
						expense.unitPriceWithVat.setValue(Helper.getRoundedValue(jsonValue.getDouble("unit_price_with_vat"), 1000));			
					}
					
					if(!jsonValue.isNull("vat_rate"))
					{
						expense.vatRate.setValue(jsonValue.getDouble("vat_rate"));
					}
					
					if(!jsonValue.isNull("total_price"))
					{
						// total_price fills priceWithoutVat, paired with total_price_with_vat,
						// which fills priceWithVat.
						expense.priceWithoutVat.setValue(Helper.getRoundedValue(jsonValue.getDouble("total_price"), 100));			
					}
					
					if(!jsonValue.isNull("total_price_with_vat"))
					{
						expense.priceWithVat.setValue(Helper.getRoundedValue(jsonValue.getDouble("total_price_with_vat"), 100));			
					}
					
					expense.currencyId.setValue(jsonValue.getString("currency"));
					
					if(!jsonValue.isNull("exchange_rate"))
					{
						expense.exchangeRate.setValue(jsonValue.getDouble("exchange_rate"));	
					}
					else
					{
						// A missing or null exchange rate defaults to 1.
						expense.exchangeRate.setValue(1);
					}
					
					expense.note.setValue(jsonValue.getString("note"));
					
					// A note that arrives as the text "null" is stored as an empty string.
					if(expense.note.getValue().equals("null"))
					{
						expense.note.setValue("");
					}
					
					if(!jsonValue.isNull("private"))
					{
						// Only the exact string "t" counts as private. Any other value, a missing
						// key or JSON null gives false.
						expense.privateExpense.setValue(jsonValue.getString("private").equals("t"));	
					}
					else
					{
						expense.privateExpense.setValue(false);
					}
					
					if(!jsonValue.isNull("approved"))
					{
						// getBoolean takes a JSON boolean or the strings "true" and "false". A
						// null or missing value gives false.
						expense.approved.setValue(jsonValue.getBoolean("approved"));	
					}
					else
					{
						expense.approved.setValue(false);
					}
					
					vehicle.expenses.getExpensesList().put(expense.id.getValue(), expense);
				}
			}
			catch(Exception e)
			{
				// Entries parsed before the failure stay in the list. Message 1 is sent and
				// message 13 is skipped.
				e.printStackTrace();
				
				ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
				return;
			}
			
			ActivityFramework.sendHandlerMessage(new HandlerMessage(13));
		}
	}
	
	/**
	 * Returns true at once when currencies are cached. Otherwise it fetches them and returns false
	 * if the response cannot be parsed.
	 */
	public boolean getCurrencies()
	{
		if(!Expenses.getCurrencies().isEmpty())
			return true;
		
		RequestMD request = new RequestMD();		
		request.setActionName("getCurrencies");
		request.setData("{}");
		
		RequesterMD requester = new RequesterMD();
		long start = System.currentTimeMillis();
		JSONObject jsonData = requester.requestMD(request);
 
 		ApplicationFramework.trackSpeed("Request", "getExpensesCurrencies", System.currentTimeMillis() - start);
 		JSONArray jsonValues;
 		
		// Parse data
		try 
		{
			// A null response makes this line throw, and the catch below treats that as a failure.
			jsonValues = jsonData.getJSONObject("result").getJSONArray("currencies");
					
			Logger.log("ConnectorExpenses > Currencies count : " + jsonValues.length());
					
			for(int i = 0; i < jsonValues.length(); i++)
			{
				JSONObject jsonValue = jsonValues.getJSONObject(i);
						
				Entity currency = new Entity();
				currency.id.setValue(jsonValue.getString("id"));
				currency.name.setValue(jsonValue.getString("name"));
						
				// Entries are keyed by id, so for a duplicate id the last entry wins.
				Expenses.getCurrencies().put(currency.id.getValue(), currency);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
			// Entries stored before the failure remain, so the map is non-empty and the next call
			// returns true without fetching again.
			return false;
		}
		
		return true;
	}
	
	public boolean getFuelCompanies()
	{		
		// Follows the same cache-then-fetch pattern as getCurrencies, filling
		// Expenses.getCompanies().
		if(!Expenses.getCompanies().isEmpty())
			return true;
		
		RequestMD request = new RequestMD();		
		request.setActionName("getFuelCompanies");
		request.setData("{}");
		
		RequesterMD requester = new RequesterMD();
		long start = System.currentTimeMillis();
		JSONObject jsonData = requester.requestMD(request);
 
 		ApplicationFramework.trackSpeed("Request", "getFuelCompanies", System.currentTimeMillis() - start);
 		JSONArray jsonValues;
 		
		// Parse data
		try 
		{
			jsonValues = jsonData.getJSONObject("result").getJSONArray("companies");
					
			Logger.log("ConnectorExpenses > Companies count : " + jsonValues.length());
					
			for(int i = 0; i < jsonValues.length(); i++)
			{
				JSONObject jsonValue = jsonValues.getJSONObject(i);
						
				Entity company = new Entity();
				company.id.setValue(jsonValue.getString("id"));
				company.name.setValue(jsonValue.getString("name"));
						
				Expenses.getCompanies().put(company.id.getValue(), company);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
			return false;
		}
		
		return true;
	}
	
	public boolean getFuelCountries()
	{		
		if(!Expenses.getCountries().isEmpty())
			return true;
		
		RequestMD request = new RequestMD();		
		request.setActionName("getFuelCountries");
		// Countries are requested with language sk, and each one also stores a code beside its id
		// and name.
		request.setData("{\"language\":\"sk\"}");
		
		RequesterMD requester = new RequesterMD();
		long start = System.currentTimeMillis();
		JSONObject jsonData = requester.requestMD(request);
 
 		ApplicationFramework.trackSpeed("Request", "getFuelCountries", System.currentTimeMillis() - start);
 		JSONArray jsonValues;
 		
		// Parse data
		try 
		{
			jsonValues = jsonData.getJSONObject("result").getJSONArray("countries");
					
			Logger.log("ConnectorExpenses > Countries count : " + jsonValues.length());
					
			for(int i = 0; i < jsonValues.length(); i++)
			{
				JSONObject jsonValue = jsonValues.getJSONObject(i);
						
				Entity country = new Entity();
				country.id.setValue(jsonValue.getString("id"));
				country.name.setValue(jsonValue.getString("name"));
				country.code.setValue(jsonValue.getString("code"));
						
				Expenses.getCountries().put(country.id.getValue(), country);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * Fetches the Slovak expense types and attaches to each one a usage count read from the
	 * settings.
	 */
	public boolean getExpensesTypes()
	{
		if(!Expenses.getTypesSk().isEmpty())
			return true;
		
		LinkedHashMap<String, Integer> expensesTypesCount = new LinkedHashMap<String, Integer>();
		
		// expensesOrder holds id|count pairs joined by "~"; for example, "7|3~9|5" yields 7→3 and
		// 9→5. An empty setting leaves the map empty, so every type gets count 0.
		String expensesTypes = ApplicationMD.getSettingsApplication().expensesOrder.getValue();
		if(!expensesTypes.equals(""))
		{
			String expensesTypesArray[] = expensesTypes.split("~");
			for(String type : expensesTypesArray)
			{
				String typeArray[] = type.split("\\|");
				// This parse runs before the try block, so an entry without "|" or with a
				// non-numeric count throws out of the method instead of returning false.
				expensesTypesCount.put(typeArray[0], Integer.valueOf(typeArray[1]));
			}
		}
		
		RequestMD request = new RequestMD();		
		request.setActionName("getExpensesTypes");
		request.setData("{\"lang\":\"sk\"}");
		
		RequesterMD requester = new RequesterMD();
		long start = System.currentTimeMillis();
		JSONObject jsonData = requester.requestMD(request);
 
 		ApplicationFramework.trackSpeed("Request", "getExpensesTypes", System.currentTimeMillis() - start);
 		JSONArray jsonValues;
 		
		// Parse data
		try 
		{
			jsonValues = jsonData.getJSONObject("result").getJSONArray("expenses_types");
					
			Logger.log("ConnectorExpenses > Expenses types count : " + jsonValues.length());
					
			for(int i = 0; i < jsonValues.length(); i++)
			{
				JSONObject jsonValue = jsonValues.getJSONObject(i);
						
				Entity type = new Entity();
				type.id.setValue(jsonValue.getString("id"));
				type.name.setValue(jsonValue.getString("label"));
				
				// A type with no stored count gets 0.
				if(expensesTypesCount.containsKey(type.id.getValue()))
				{
					type.count.setValue(expensesTypesCount.get(type.id.getValue()));
				}
				else
				{
					type.count.setValue(0);
					Logger.log("No value for Types count");
				}
				
				Expenses.getTypesSk().put(type.id.getValue(), type);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * English labels come from the same getExpensesTypes action with lang en. Unlike the Slovak
	 * list, these entries carry no count.
	 */
	public boolean getExpensesTypesEn()
	{
		if(!Expenses.getTypesEn().isEmpty())
			return true;
		
		RequestMD request = new RequestMD();		
		request.setActionName("getExpensesTypes");
		request.setData("{\"lang\":\"en\"}");
		
		RequesterMD requester = new RequesterMD();
		long start = System.currentTimeMillis();
		JSONObject jsonData = requester.requestMD(request);
 
 		ApplicationFramework.trackSpeed("Request", "getExpensesTypes", System.currentTimeMillis() - start);
 		JSONArray jsonValues;
 		
		// Parse data
		try 
		{
			jsonValues = jsonData.getJSONObject("result").getJSONArray("expenses_types");
					
			Logger.log("ConnectorExpenses > Expenses types count : " + jsonValues.length());
					
			for(int i = 0; i < jsonValues.length(); i++)
			{
				JSONObject jsonValue = jsonValues.getJSONObject(i);
						
				Entity type = new Entity();
				type.id.setValue(jsonValue.getString("id"));
				type.name.setValue(jsonValue.getString("label"));
						
				Expenses.getTypesEn().put(type.id.getValue(), type);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * VAT rates are stored as id and name entities, the same way as currencies.
	 */
	public boolean getExpensesVatRates()
	{
		if(!Expenses.getVatRates().isEmpty())
			return true;
		
		RequestMD request = new RequestMD();		
		request.setActionName("getExpensesVatRates");
		request.setData("{}");
		
		RequesterMD requester = new RequesterMD();
		long start = System.currentTimeMillis();
		JSONObject jsonData = requester.requestMD(request);
 
 		ApplicationFramework.trackSpeed("Request", "getExpensesVatRates", System.currentTimeMillis() - start);
 		JSONArray jsonValues;
 		
		// Parse data
		try 
		{
			jsonValues = jsonData.getJSONObject("result").getJSONArray("expenses_vat_rates");
					
			Logger.log("ConnectorExpenses > Expenses vat rates count : " + jsonValues.length());
					
			for(int i = 0; i < jsonValues.length(); i++)
			{
				JSONObject jsonValue = jsonValues.getJSONObject(i);
						
				Entity vatRate = new Entity();
				vatRate.id.setValue(jsonValue.getString("id"));
				vatRate.name.setValue(jsonValue.getString("name"));
				
				Expenses.getVatRates().put(vatRate.id.getValue(), vatRate);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
			return false;
		}
		
		return true;
	}
}
