/*
 * Holds the signed-in user's name, ids and privileges in static fields, so every caller reads one
 * shared state.
 */
package sk.zalmezo.mdshared.items;

import java.util.LinkedHashMap;

import sk.zalmezo.framework.basics.Item;
import sk.zalmezo.framework.basics.properties.PropertyInt;
import sk.zalmezo.framework.basics.properties.PropertyText;

public class User extends Item {

	private static final long serialVersionUID = 1L;

	public static PropertyText user = new PropertyText("user", "");
	public static PropertyInt userId = new PropertyInt("userId", 0);
	public static PropertyInt driverId = new PropertyInt("driverId", 0);
	
	public static LinkedHashMap<String, LinkedHashMap<String, String>> privileges;
	
	/**
	 * Returns true only when privileges is loaded, holds an inner map for type, and that map has a
	 * non-null value for privilege. The value itself is not inspected, and an unloaded map means
	 * no privilege.
	 */
	public static boolean hasPrivilege(String type, String privilege) {
		if (privileges == null) {
			return false;
		}
		LinkedHashMap<String, String> privileges2 = User.privileges.get(type);
		if (privileges2 != null) {
			String priv = privileges2.get(privilege);
			if (priv != null) {
				return true;
			}
		}
		return false;
	}

}
