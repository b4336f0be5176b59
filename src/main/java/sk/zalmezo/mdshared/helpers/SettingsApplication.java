/*
 * Holds the application-wide user preferences as typed properties, each created with this settings
 * object, a key string and a default value. The constructor calls load() only after all field
 * initializers have run, so every property exists before stored values are read. The preferences
 * cover language, notification muting, map display switches, last-used fuel and event choices, and
 * sound and vibration options per notification channel.
 */
package sk.zalmezo.mdshared.helpers;

import sk.zalmezo.framework.basics.properties.PropertyBoolean;
import sk.zalmezo.framework.basics.properties.PropertyInt;
import sk.zalmezo.framework.basics.properties.PropertyLong;
import sk.zalmezo.framework.basics.properties.PropertyText;
import sk.zalmezo.framework.helpers.Settings;

public class SettingsApplication extends Settings {

	private static final long serialVersionUID = 1L;

	/**
	 * Java runs the field initializers below before this constructor body, so load() sees every
	 * property even though they are declared after the constructor.
	 */
	public SettingsApplication() {
		load();
	}

	/**
	 * Every key here equals its field name; language defaults to "sk".
	 */
	public PropertyText language = new PropertyText(this, "language", "sk");
	public PropertyBoolean disabledNotifications = new PropertyBoolean(this,
			"disabledNotifications", false);
	/**
	 * The bounds of the muting window are stored as longs and both default to 0.
	 */
	public PropertyLong disabledNotificationsFrom = new PropertyLong(this,
			"disabledNotificationsFrom", 0);
	public PropertyLong disabledNotificationsTo = new PropertyLong(this,
			"disabledNotificationsTo", 0);
	public PropertyBoolean autoRefresh = new PropertyBoolean(this,
			"autoRefresh", false);
	public PropertyBoolean vehiclesGrouped = new PropertyBoolean(this,
			"vehiclesGrouped", false);
	public PropertyBoolean vehicleInBubble = new PropertyBoolean(this,
			"vehicleInBubble", true);
	public PropertyBoolean showVisitedTransports = new PropertyBoolean(this,
			"showVisitedTransports", false);
	public PropertyBoolean vehiclesFiltered = new PropertyBoolean(this,
			"vehiclesFiltered", false);
	/**
	 * The default is -1, which is distinct from position 0.
	 */
	public PropertyInt loginVideoPosition = new PropertyInt(this,
			"loginVideoPosition", -1);
	public PropertyBoolean showDriveNoteInfo = new PropertyBoolean(this,
			"showDriveNoteInfo", true);
	public PropertyBoolean showPhoneInfo = new PropertyBoolean(this,
			"showPhoneInfo", true);
	public PropertyBoolean notifyMessages = new PropertyBoolean(this,
			"notifyMessages", true);
	public PropertyBoolean notifyAlarms = new PropertyBoolean(this,
			"notifyAlarms", true);
	public PropertyBoolean notifyAutoAlarms = new PropertyBoolean(this,
			"notifyAutoAlarms", true);
	public PropertyBoolean notifyNotifications = new PropertyBoolean(this,
			"notifyNotifications", true);

	/**
	 * The last-used fuel station, company and card default to empty text, not null.
	 */
	public PropertyText lastFuelStation = new PropertyText(this,
			"lastFuelStation", "");
	public PropertyText lastFuelCompany = new PropertyText(this,
			"lastFuelCompany", "");
	public PropertyText lastFuelCard = new PropertyText(this, "lastFuelCard",
			"");

	public PropertyText lastEventResolutionId = new PropertyText(this,
			"lastEventResolutionId", "");

	public PropertyBoolean resolvedEvents = new PropertyBoolean(this,
			"resolvedEvents", false);

	public PropertyText eventType = new PropertyText(this, "eventType", "");
	public PropertyText expenseType = new PropertyText(this, "expenseType", "");

	/**
	 * Sound choices are text defaulting to "1"; each channel also has a matching Custom text field
	 * below, which defaults to empty.
	 */
	public PropertyText soundMessages = new PropertyText(this, "soundMessages",
			"1");
	public PropertyText soundAlarms = new PropertyText(this, "soundAlarms", "1");
	public PropertyText soundAutoAlarms = new PropertyText(this,
			"soundAutoAlarms", "1");
	public PropertyText soundNotifications = new PropertyText(this,
			"soundNotifications", "1");

	public PropertyText soundMessagesCustom = new PropertyText(this,
			"soundMessagesCustom", "");
	public PropertyText soundAlarmsCustom = new PropertyText(this,
			"soundAlarmsCustom", "");
	public PropertyText soundAutoAlarmsCustom = new PropertyText(this,
			"soundAutoAlarmsCustom", "");
	public PropertyText soundNotificationsCustom = new PropertyText(this,
			"soundNotificationsCustom", "");
	
	/**
	 * Vibration is off by default for all four channels, while the notify flags above default to
	 * on.
	 */
	public PropertyBoolean vibrateMessages = new PropertyBoolean(this, "vibrateMessages", false);
	public PropertyBoolean vibrateAlarms = new PropertyBoolean(this, "vibrateAlarms", false);
	public PropertyBoolean vibrateAutoAlarms = new PropertyBoolean(this, "vibrateAutoAlarms", false);
	public PropertyBoolean vibrateNotifications = new PropertyBoolean(this, "vibrateNotifications", false);
	
	/**
	 * Expense ordering is kept as free text and is empty by default.
	 */
	public PropertyText expensesOrder = new PropertyText(this, "expensesOrder", "");
	
}
