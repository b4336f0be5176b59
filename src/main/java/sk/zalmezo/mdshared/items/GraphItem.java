/*
 * Holds one series of a graph: a colour string (black "#000000" by default), a label key and its
 * list of GraphPoint values. getLabel turns the key into lowercase display text, in Slovak when
 * the language setting is "sk" and in English otherwise. Unlike the graph names, engine load and
 * gas pedal are split into min, average and max keys.
 */
package sk.zalmezo.mdshared.items;

import java.util.ArrayList;

import sk.zalmezo.framework.basics.properties.PropertyText;
import sk.zalmezo.mdshared.ApplicationMD;

/**
 * Class stores graph item
 *
 */
public class GraphItem {
	
	/** Color */
	public PropertyText color = new PropertyText("color", "#000000");
	/** Label */
	public PropertyText label = new PropertyText("label", "");
	/** Points */
	public ArrayList<GraphPoint> points = new ArrayList<GraphPoint>();
	
	/**
	 * getLabel
	 */
	public String getLabel() {
		// The language is read on every call, so labels follow a settings change without
		// rebuilding the series.
		String lang = ApplicationMD.getSettingsApplication().language.getValue();
		if (lang.equals("sk")) {
			if (label.getValue().equals("speed")) {
				return "rýchlosť";
			}else if (label.getValue().equals("incrementMax")) {
				return "maximálne zrýchlenie";
			}else if (label.getValue().equals("decrementMax")) {
				return "maximálne spomalenie";
			}else if (label.getValue().equals("RPMaverage")) {
				return "priemerné otáčky";
			}else if (label.getValue().equals("engineLoadAverage")) {
				// engineLoadAverage and gasPedalAverage map to the same word, as do the two max
				// keys, so series from different metrics can show identical labels.
				return "priemerné";
			}else if (label.getValue().equals("engineLoadMax")) {
				return "maximálne";
			}else if (label.getValue().equals("gasPedalMin")) {
				return "minimálne";
			}else if (label.getValue().equals("gasPedalAverage")) {
				return "priemerné";
			}else if (label.getValue().equals("gasPedalMax")) {
				return "maximálne";
			}else if (label.getValue().equals("excise")) {
				return "spotreba paliva";
			}else if (label.getValue().equals("cruiseControl")) {
				return "použitie tempomatu";
			}else if (label.getValue().equals("retarderBreak")) {
				return "použitie motorovej brzdy";
			}else if (label.getValue().equals("break")) {
				return "použitie brzdy";
			}else if (label.getValue().equals("trafficJam")) {
				return "jazda v zápche";
			}else{
				// An unknown key is returned unchanged.
				return label.getValue();
			}
		}else{
			// The English branch mirrors the Slovak one key for key, so a key added to one should
			// also be added to the other.
			if (label.getValue().equals("speed")) {
				return "speed";
			}else if (label.getValue().equals("incrementMax")) {
				return "acceleration max";
			}else if (label.getValue().equals("decrementMax")) {
				return "deceleration max";
			}else if (label.getValue().equals("RPMaverage")) {
				return "rpm average";
			}else if (label.getValue().equals("engineLoadAverage")) {
				return "average";
			}else if (label.getValue().equals("engineLoadMax")) {
				return "max";
			}else if (label.getValue().equals("gasPedalMin")) {
				return "min";
			}else if (label.getValue().equals("gasPedalAverage")) {
				return "average";
			}else if (label.getValue().equals("gasPedalMax")) {
				return "max";
			}else if (label.getValue().equals("excise")) {
				return "consumption";
			}else if (label.getValue().equals("cruiseControl")) {
				return "cruise control";
			}else if (label.getValue().equals("retarderBreak")) {
				return "retarder break";
			}else if (label.getValue().equals("break")) {
				return "break";
			}else if (label.getValue().equals("trafficJam")) {
				return "traffic jam";
			}else{
				return label.getValue();
			}
		}
	}

}
