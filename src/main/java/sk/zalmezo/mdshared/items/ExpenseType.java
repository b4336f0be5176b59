package sk.zalmezo.mdshared.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Iterator;
import java.util.Map;

import sk.zalmezo.framework.helpers.Logger;
import sk.zalmezo.framework.ui.Dialog;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.containers.Expenses;
import sk.zalmezo.mdshared.helpers.SettingsApplication;
import sk.zalmezo.mdshared.requester.ConnectorExpenses;

/**
 * Row item for an expense type; clicking it bumps this type's use count, stores the new order and
 * selected type, then reloads expenses from the start.
 */
public class ExpenseType extends Entity {

	private static final long serialVersionUID = 1L;
	
	public View getView(Context context, View rowView, ViewGroup parent) {
    	if (rowView == null) {
  	      LayoutInflater inflater = LayoutInflater.from(context);
  	      // The row is inflated only when no recycled view is passed in; a recycled row gets its
  	      // text and click listener replaced.
  	      rowView = inflater.inflate(R.layout.item_event_type, parent, false);
  	    }
    	
        TextView text = (TextView) rowView.findViewById(R.id.type);
    	text.setText(this.name.getValue());
    	rowView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// preferences
				SettingsApplication settings = ApplicationMD.getSettingsApplication();
				
				// increase count
				Entity uncr = (Entity) Expenses.getTypesSk().get(ExpenseType.this.id.getValue());
				// The count is only bumped when the type is found in the map under this type's
				// id; otherwise the saved order is left unchanged.
				if (uncr != null) {
					uncr.count.setValue(uncr.count.getValue() + 1);
					// new order
					String order = "";
					// The saved order is every type as "id|count", joined with "~", in the map's
					// iteration order, e.g. "3|5~7|1".
					Iterator<Map.Entry<String, Entity>> it = Expenses.getTypesSk().entrySet().iterator();
					while (it.hasNext()) {
						if (!order.equals("")) { order += "~"; }
						Entity typeS = it.next().getValue();
						order += typeS.id.getValue() + "|" + typeS.count.getValue();
					}
					Logger.log("Types count : " + order);
					settings.expensesOrder.setValue(order);
				}

				settings.expenseType.setValue(ExpenseType.this.id.getValue());
				settings.save();
				ActivityMD.startRefreshing();
				
				String idVehicle = "";
				Vehicle vehicle = Vehicle.getCurrentVehicle();
				if (vehicle != null) {
					idVehicle = vehicle.id.getValue();
					// Clearing the list, resetting start to 0 and unsetting finished makes the
					// connector fetch the first page for the newly selected type.
					vehicle.expenses.clearExpenses();
					vehicle.expenses.setStart(0);
					vehicle.expenses.setFinished(false);
					// This reads vehicle.expenses, so it runs only when a vehicle is selected.
					ConnectorExpenses connector = new ConnectorExpenses(
							idVehicle, ExpenseType.this.id.getValue(), 
							vehicle.expenses.getStart(), vehicle.expenses.getCount());
					connector.start();
				}
				Dialog.hide();
			}
		});
    	
    	this.view = rowView;
        return rowView;
    }
	
}
