/*
 * Stores the dispatcher's login, password and remember-password flag (key "remember", default
 * true), loading them on construction; the login value also forms the key of the group list in
 * SettingsGroups.
 */
package sk.zalmezo.mdshared.helpers;

import sk.zalmezo.framework.basics.properties.PropertyBoolean;
import sk.zalmezo.framework.basics.properties.PropertyText;
import sk.zalmezo.framework.helpers.Settings;

public class SettingsLoginDispatcher extends Settings {

	private static final long serialVersionUID = 1L;

	public SettingsLoginDispatcher() {
		load();
	}
	
	public PropertyText login = new PropertyText(this, "login", "");
	public PropertyText password = new PropertyText(this, "password", "");
	public PropertyBoolean rememberPassword = new PropertyBoolean(this, "remember", true);
	
}
