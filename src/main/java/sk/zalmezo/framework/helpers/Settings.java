/*
 * Stores the properties of this Item in the app-private SharedPreferences file "stored_data" and
 * reads them back. load lets each Property read its own value from the preferences. save lets each
 * Property write through one shared editor and then commits once for the whole set.
 */
package sk.zalmezo.framework.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.basics.Item;
import sk.zalmezo.framework.basics.Property;

public class Settings extends Item
{
	private static final long serialVersionUID = 1L;

	protected void load()
	{
		SharedPreferences prefs = ApplicationFramework.getApplication().getSharedPreferences("stored_data", Context.MODE_PRIVATE);

		for (Map.Entry<String, Property> entry : getProperties().entrySet())
		{
			Property prop = entry.getValue();
			prop.setValueFromSharedPreferences(prefs);

			Logger.log("Loading value : " + prop.getName() + " = " + prop.getValueAsText());
		}
	}

	public void save()
	{
		SharedPreferences prefs = ApplicationFramework.getApplication().getSharedPreferences("stored_data", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefs.edit();

		for (Map.Entry<String, Property> entry : getProperties().entrySet())
		{
			Property prop = entry.getValue();
			prop.setValueToSharedPreferences(editor);

			Logger.log("Saving value : " + prop.getName() + " = " + prop.getValueAsText());
		}

		// commit writes synchronously, so every property is stored before save returns.
		editor.commit();
	}
}
