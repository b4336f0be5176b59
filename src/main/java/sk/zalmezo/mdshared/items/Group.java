package sk.zalmezo.mdshared.items;

import android.view.View;

import java.util.ArrayList;

import sk.zalmezo.framework.basics.Item;
import sk.zalmezo.framework.basics.properties.PropertyInt;
import sk.zalmezo.framework.basics.properties.PropertyText;

/**
 * Class defines the group
 *
 */
public class Group extends Item {

	private static final long serialVersionUID = 1L;

	/** List of groups */
	private static ArrayList<Group> groups = null;
	public static int selectedGroupId = 0;

	/** Id of group */
	public PropertyInt id = new PropertyInt("id", -1);
	/** Name of group */
	public PropertyText name = new PropertyText("name", "");
	/** Car ids */
	public PropertyText carIds = new PropertyText("carIds", "");
	/** View */
	public View view = null;
	
	/**
	 * Constructor
	 */
	public Group() {
		// Every constructed group is added to the static list, so creating one registers it;
		// clearGroups starts a new empty list.
		if (groups == null) {
			groups = new ArrayList<Group>();
		}
		groups.add(this);
	}
	
	/**
	 * Returns list of groups
	 */
	public static ArrayList<Group> getGroups() {
		if (groups == null) {
			groups = new ArrayList<Group>();
		}
		return groups;
	}
	
	/**
	 * Clears groups
	 */
	public static void clearGroups() {
		groups = new ArrayList<Group>();
	}
	
	/**
	 * getSelectedGroup
	 */
	public static Group getSelectedGroup() {
		Group result = null;
		// A selected id of 0 means no selection, so this returns null then.
		if (groups != null && selectedGroupId != 0) {
			for (Group group : groups) {
				if (group.id.getValue() == selectedGroupId) {
					result = group;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * setSelectedGroup
	 */
	public static void setSelectedGroup(Group group) {
		if (group != null) {			
			selectedGroupId = group.id.getValue();
		}else{
			selectedGroupId = 0;
		}
	}
	
	/**
	 * getSelectedGroupId
	 */
	public static int getSelectedGroupId() {
		return selectedGroupId;
	}
	
	/**
	 * setSelectedGroupId
	 */
	public static void setSelectedGroupId(int id) {
		selectedGroupId = id;
	}
	
	/**
	 * isSelectedVehicle
	 */
	public static boolean isSelectedVehicle(String vehicleId) {
		Group group = getSelectedGroup();
		// With no group selected, every vehicle counts as selected.
		if (group == null) { return true; }
		// carIds is a list of ids each followed by a comma, as addVehicle writes it; a vehicle
		// matches when its id, bounded by commas, appears in it.
		if (("," + group.carIds.getValue()).contains("," + vehicleId + ",")) {
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * addVehicle
	 */
	public void addVehicle(String id) {
		// Appends without checking, so adding the same id twice stores it twice.
		carIds.setValue(carIds.getValue() + id + ",");
	}
	
}
