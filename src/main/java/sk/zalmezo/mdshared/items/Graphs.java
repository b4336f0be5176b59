package sk.zalmezo.mdshared.items;

import java.util.ArrayList;

import sk.zalmezo.framework.basics.properties.PropertyLong;

/**
 * Class for graphs
 *
 */
public class Graphs {
	
	/** Date from */
	public PropertyLong dateFrom = new PropertyLong("dateFrom", 0);
	/** Date to */
	public PropertyLong dateTo = new PropertyLong("dateTo", 0);
	/** Graphs */
	public ArrayList<Graph> graphs = new ArrayList<Graph>();
	
}
