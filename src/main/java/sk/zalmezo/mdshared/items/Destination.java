/*
 * Holds one destination as named properties: its id, name, country code, remaining distance and
 * three time values. Each property starts at zero or an empty string, and the class has no
 * behaviour of its own.
 */
package sk.zalmezo.mdshared.items;

import sk.zalmezo.framework.basics.properties.PropertyDouble;
import sk.zalmezo.framework.basics.properties.PropertyLong;
import sk.zalmezo.framework.basics.properties.PropertyText;

public class Destination{

	public PropertyDouble remainingDistance = new PropertyDouble("remainingDistance", 0D);
	public PropertyText id = new PropertyText("id", "");
	public PropertyText name = new PropertyText("name", "");
    public PropertyLong sta = new PropertyLong("sta",0L);
    public PropertyLong ata = new PropertyLong("ata",0L);
    public PropertyLong atd = new PropertyLong("atd",0L);
	public PropertyText countryCode = new PropertyText("countryCode", "");
	
}
