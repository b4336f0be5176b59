/*
 * Persists the vehicle groups as one text property whose key ends with the current dispatcher
 * login, so each login keeps its own groups. load() parses the stored text into the static Group
 * state, and save() rebuilds the text from that state.
 */
package sk.zalmezo.mdshared.helpers;

import sk.zalmezo.framework.basics.properties.PropertyText;
import sk.zalmezo.framework.helpers.Logger;
import sk.zalmezo.framework.helpers.Settings;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.items.Group;

public class SettingsGroups extends Settings {

	private static final long serialVersionUID = 1L;

	public SettingsGroups() {
		SettingsLoginDispatcher settingsLoginDispatcher = ApplicationMD
				.getSettingsLoginDispatcher();
		// The key depends on the login, so it is built here before load() runs; the default "0~0"
		// means zero groups with selected group 0.
		groups = new PropertyText(this, "groups_"
				+ settingsLoginDispatcher.login.getValue(), "0~0");
		load();
	}

	public PropertyText groups;

	@Override
	public void load() {
		super.load();

		Logger.log("Loaded groups > " + groups.getValue());

		// Format: count~selectedGroupId~id°name°carIds~...
		String[] str = groups.getValue().split("~");

		Group.clearGroups();
		// str[0], the count, is never read. A non-numeric selected id or group id throws
		// NumberFormatException, and nothing here catches it.
		Group.setSelectedGroupId(Integer.valueOf(str[1]));
		for (int i = 2; i < str.length; i++) {
			String[] strGroup = str[i].split("°");
			Group group = new Group();
			group.id.setValue(Integer.valueOf(strGroup[0]));
			// If a stored group lacks its name or carIds segment, the index error is printed and
			// that field is not set from the text.
			try {
				group.name.setValue(strGroup[1]);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				group.carIds.setValue(strGroup[2]);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	@Override
	public void save() {

		String str = Group.getGroups().size() + "~" + Group.getSelectedGroupId();
		for (Group group : Group.getGroups()) {
			// Stripping ° and ~ from names keeps the separators unambiguous: group 5 named A~B is
			// written as 5°AB° followed by its carIds.
			str += "~" + group.id.getValue() + "°"
					+ group.name.getValue().replace("°", "").replace("~","") + "°"
					+ group.carIds.getValue();
		}
		
		Logger.log("Saving groups : " + str);
		
		groups.setValue(str);
		super.save();
	}

}
