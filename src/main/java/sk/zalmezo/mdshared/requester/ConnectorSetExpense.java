/*
 * Saves one expense for the current vehicle under the saveExpense action on a background thread.
 * It creates the expense when its id is empty and updates it otherwise. The JSON body is built by
 * string concatenation from the expense's fields. After a successful save of a new expense, it
 * raises that expense type's count and stores an id|count list of all types in the application
 * settings. An approved-logbook reply, any other error and any exception each map to a handler
 * message.
 */
package sk.zalmezo.mdshared.requester;

import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.framework.helpers.Logger;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.containers.Expenses;
import sk.zalmezo.mdshared.items.Entity;
import sk.zalmezo.mdshared.items.Expense;
import sk.zalmezo.mdshared.items.Vehicle;

/**
 * The Class ConnectorSetExpense.
 */
public class ConnectorSetExpense extends Thread {

	/** The expense. */
	private Expense expense;
	
	/**
	 * Instantiates a new connector set expense.
	 *
	 * @param expense the expense
	 */
	public ConnectorSetExpense(Expense expense){
		this.expense = expense;
	}
	
	public void run(){
		// auto_id, id, the type and country ids and the numeric fields are written unquoted, while
		// company, fuel_station, currency and note are quoted.
		String command = "{\"auto_id\":"+Vehicle.getCurrentVehicle().id.getValue()+", ";
		
		// An empty id leaves the key out, and the success branch below treats that same case as a
		// newly added expense.
		if(!expense.id.getValue().equals("")){
			command += "\"id\":"+expense.id.getValue()+", ";
		}
		
		command += "\"expense_type_id\":"+expense.typeId.getValue()+", ";
		command += "\"krajina_id\":"+expense.countryId.getValue()+", ";
		command += "\"company\":"+"\""+expense.companyId.getValue()+"\", ";
		// Free-text station and note get & replaced by %26 and are then JSON-escaped; company and
		// currency are quoted without escaping.
		command += "\"fuel_station\":"+"\""+StringEscapeUtils.escapeJson(expense.station.getValue().replace("&", "%26"))+"\", ";
		// Divided by 1000 before sending; with a long value this is integer division, e.g.
		// 12345678 becomes 12345.
		command += "\"date\":"+expense.date.getValue()/1000+", ";
		
		command += "\"amount\":"+expense.amount.getValue()+", ";
		command += "\"unit_price\":"+expense.unitPrice.getValue()+", ";
		command += "\"unit_price_with_vat\":"+expense.unitPriceWithVat.getValue()+", ";
		command += "\"vat_rate\":"+expense.vatRate.getValue()+", ";
		command += "\"currency\":"+"\""+expense.currencyId.getValue()+"\", ";
		command += "\"note\":\""+StringEscapeUtils.escapeJson(expense.note.getValue().replace("&", "%26"))+"\", ";
		// The last field has no trailing comma, so the closing brace appended next gives valid
		// JSON.
		command += "\"private\":"+expense.privateExpense.getValue();
		
		command += "}";
		
	    RequestMD request = new RequestMD();
		request.setActionName("saveExpense");
		request.setData(command);
		
	    RequesterMD requester = new RequesterMD();
	    long startTime = System.currentTimeMillis();
	    JSONObject response = requester.requestMD(request);
	    ApplicationFramework.trackSpeed("Request", "saveExpense", System.currentTimeMillis()-startTime);
		
	    try {
	    	/** Save Expense **/
			String errorStr = response.getJSONObject("result").getString("error");
			
			// This is checked before the empty-error case, so this error alone gets message 57 and
			// returns without touching counts.
			if(errorStr.equals( "logbook_was_approved")){
				/** The logbook was approved */
				ActivityFramework.sendHandlerMessage(new HandlerMessage(57));
				return;
			}
			
			if(errorStr.equals("")){	
				/** Update expenses counts **/
				if(expense.id.getValue().equals("")){	/** Meaning you just added expense*/
					// Raises the local usage count for this expense type; a typeId missing from
					// the map throws and ends as message 1.
					Expenses.getTypesSk().get(expense.typeId.getValue()).count.setValue(Expenses.getTypesSk().get(expense.typeId.getValue()).count.getValue()+1);
					String newOrder = "";
					// Writes every type as id|count joined by ~, in the map's iteration order,
					// e.g. 3|5~7|1.
					for(Map.Entry<String, Entity> entry : Expenses.getTypesSk().entrySet()){
						if(!newOrder.equals("")){
							newOrder += "~";
						}
						Entity entity = entry.getValue();
						newOrder += entity.id.getValue()+"|"+entity.count.getValue();
					}
					Logger.log("Types count : "+newOrder);
					// The new order string is written into settings and saved at once, so the
					// updated counts persist.
					ApplicationMD.getSettingsApplication().expensesOrder.setValue(newOrder);
					ApplicationMD.getSettingsApplication().save();
				}
				
				ActivityFramework.sendHandlerMessage(new HandlerMessage(14));
			}
			else{
			    // Any error string other than the approved-logbook one gives message 1.
			    ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
			}	
		} catch (Exception e) {
			e.printStackTrace();
			ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
		}
	}
}
