/*
 * Holds one chart: a metric key in name, a type of "area" or "line" (line by default), a unit, and
 * its list of GraphItem series. getName turns a known metric key into a display title, in Slovak
 * when the language setting is "sk" and in English otherwise. Unknown keys are returned unchanged.
 */
package sk.zalmezo.mdshared.items;

import java.util.ArrayList;

import sk.zalmezo.framework.basics.properties.PropertyText;
import sk.zalmezo.mdshared.ApplicationMD;

/**
 * Class for storing graph
 *
 */
public class Graph {
	
	/**
	 * These are the only two values defined for the type property.
	 */
	public static final String TYPE_AREA = "area";
	public static final String TYPE_LINE = "line";
	
	/** Name of graph */
	public PropertyText name = new PropertyText("name", "");
	/** Type of graph */
	public PropertyText type = new PropertyText("type", TYPE_LINE);
	/** Unit of graph */
	public PropertyText unit = new PropertyText("unit", "");
	/** Graph items */
	public ArrayList<GraphItem> items = new ArrayList<GraphItem>();
	
	/**
	 * Returns name
	 */
	public String getName() {
		// The language is read on every call, so titles follow a settings change without
		// rebuilding the graph.
		String lang = ApplicationMD.getSettingsApplication().language.getValue();
		// Only the exact value "sk" selects Slovak; any other value, such as "en", uses the
		// English branch.
		if (lang.equals("sk")) {
			if (name.getValue().equals("speed")) {
				return "Rýchlosť";
			}else if (name.getValue().equals("incrementMax")) {
				return "Maximálne zrýchlenie";
			}else if (name.getValue().equals("decrementMax")) {
				return "Maximálne spomalenie";
			}else if (name.getValue().equals("RPMaverage")) {
				return "Priemerné otáčky";
			}else if (name.getValue().equals("engineLoad")) {
				return "Zaťaženie motora";
			}else if (name.getValue().equals("gasPedal")) {
				return "Stlačenie plynového pedálu";
			}else if (name.getValue().equals("excise")) {
				return "Spotreba paliva";
			}else if (name.getValue().equals("cruiseControl")) {
				return "Použitie tempomatu";
			}else if (name.getValue().equals("retarderBreak")) {
				return "Použitie motorovej brzdy";
			}else if (name.getValue().equals("break")) {
				return "Použitie brzdy";
			}else if (name.getValue().equals("trafficJam")) {
				return "Jazda v zápche";
			}else{
				// Keys not in the table, such as a new metric, are shown as their raw key.
				return name.getValue();
			}
		}else{
			// The English branch uses the same keys as the Slovak branch above, so a key added to
			// one should also be added to the other.
			if (name.getValue().equals("speed")) {
				return "Speed";
			}else if (name.getValue().equals("incrementMax")) {
				return "Acceleration max";
			}else if (name.getValue().equals("decrementMax")) {
				return "Deceleration max";
			}else if (name.getValue().equals("RPMaverage")) {
				return "RPM average";
			}else if (name.getValue().equals("engineLoad")) {
				return "Engine load";
			}else if (name.getValue().equals("gasPedal")) {
				return "Accelerator pedal";
			}else if (name.getValue().equals("excise")) {
				return "Consumption";
			}else if (name.getValue().equals("cruiseControl")) {
				return "Cruise control";
			}else if (name.getValue().equals("retarderBreak")) {
				return "Retarder break";
			}else if (name.getValue().equals("break")) {
				return "Break";
			}else if (name.getValue().equals("trafficJam")) {
				return "Traffic jam";
			}else{
				return name.getValue();
			}
		}
	}
}
