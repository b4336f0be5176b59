/*
 * Represents a vehicle, driver or dispatcher in a message selector list, with the kind chosen by
 * its code text. getView shows the matching icon and name and stores the returned row in view. On
 * a click it clears the matching shared message container and resets its paging state, then opens
 * that entity's all-messages screen. getDrawableResource maps code to kind, and the click handler
 * branches on its result.
 */
package sk.zalmezo.mdshared.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import sk.zalmezo.framework.basics.ListItem;
import sk.zalmezo.framework.basics.properties.PropertyInt;
import sk.zalmezo.framework.basics.properties.PropertyText;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.containers.Messages;
import sk.zalmezo.mdshared.ui.screens.ScreenAllMessagesDispatcher;
import sk.zalmezo.mdshared.ui.screens.ScreenAllMessagesDriver;
import sk.zalmezo.mdshared.ui.screens.ScreenAllMessagesVehicle;

public class Entity extends ListItem {	
		
	private static final long serialVersionUID = 1L;
	public PropertyText id = new PropertyText("id", "");
	public PropertyText name = new PropertyText("name", "");
	public PropertyText code = new PropertyText("code", "");
	public PropertyInt count = new PropertyInt("count", 0);
	/**
	 * Holds the row most recently returned by getView, or whatever setView stored.
	 */
	protected View view;
	
	@Override
	public View getView(Context context, View convertView, ViewGroup parent) {
		if (convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_message_selector, parent, false);
		}
		((ImageView)convertView.findViewById(R.id.ecv_image)).setImageResource(getDrawableResource());
		((TextView)convertView.findViewById(R.id.ecv)).setText(name.getValue());
		
		convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler branches on the icon resource rather than on the code, so the
                // mapping in getDrawableResource decides which screen opens.
                int resource = getDrawableResource();
                if(resource == R.drawable.car){
                    // For vehicles, the current entity is always set before the screen opens.
                    Messages.setCurrentEntity(Entity.this);
                    // Clears the shared vehicle message list, sets its start offset to 0 and
                    // clears its finished flag, so no messages from an earlier selection remain
                    // when the screen opens.
                    Messages.allMessagesVehicles.getMessages().clear();
                    Messages.allMessagesVehicles.setStart(0);
                    Messages.allMessagesVehicles.setFinished(false);
                    ScreenAllMessagesVehicle saml = new ScreenAllMessagesVehicle(String.valueOf(id.getValue()));
                    saml.show();
                }
                else if(resource == R.drawable.driver){
                	// For drivers, the current entity is set only in dispatcher mode; otherwise
                	// the earlier current entity stays.
                	if(ApplicationMD.isModeDispatcher()){
                		Messages.setCurrentEntity(Entity.this);
                	}
                	Messages.allMessagesDrivers.getMessages().clear();
                	Messages.allMessagesDrivers.setStart(0);
                	Messages.allMessagesDrivers.setFinished(false);
                    ScreenAllMessagesDriver samld = new ScreenAllMessagesDriver(String.valueOf(id.getValue()));
                    samld.show();
                }
                else if(resource == R.drawable.dispatcher){
                    Messages.setCurrentEntity(Entity.this);
                    // Same reset of the list, start offset and finished flag, applied to the
                    // dispatcher message container.
                    Messages.allMessagesDispatchers.getMessages().clear();
                    Messages.allMessagesDispatchers.setStart(0);
                    Messages.allMessagesDispatchers.setFinished(false);
                    ScreenAllMessagesDispatcher samld = new ScreenAllMessagesDispatcher(String.valueOf(id.getValue()));
                    samld.show();
                }
            }
        });
		
		view = convertView;
	
		return convertView;
	}
	
	public View getView(){
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public int getDrawableResource(){
	    // Code "0" maps to the car icon and "1" to the driver icon. Any other text, including
	    // empty, falls back to the dispatcher icon.
	    if(code.getValue().equals("0")){
	        return R.drawable.car;
        }
        else if(code.getValue().equals("1")){
            return R.drawable.driver;
        }
        else{
            return R.drawable.dispatcher;
        }
    }
}
