/*
 * Stores the driver's pin, a paired flag and a user pin; the constructor calls load() after the
 * field initializers have created each property.
 */
package sk.zalmezo.mdshared.helpers;

import sk.zalmezo.framework.basics.properties.PropertyBoolean;
import sk.zalmezo.framework.basics.properties.PropertyText;
import sk.zalmezo.framework.helpers.Settings;

public class SettingsLoginDriver extends Settings {

	private static final long serialVersionUID = 1L;

	public SettingsLoginDriver() {
		load();
	}
	
	public PropertyText pin = new PropertyText(this, "pin", "");
	public PropertyBoolean paired = new PropertyBoolean(this, "paired", false);
	public PropertyText userPin = new PropertyText(this, "userPin", "");
	
}
