/*
 * Wraps an insertion-ordered map of Transport items keyed by string; the getter hands out the live
 * map, so edits through it change the held map.
 */
package sk.zalmezo.mdshared.containers;

import java.util.LinkedHashMap;

import sk.zalmezo.mdshared.items.Transport;

public class Transports
{
	private LinkedHashMap<String, Transport> transports;

	public Transports()
	{
		transports = new LinkedHashMap<String, Transport>();
		
	}

	public void clearTransports() {
		transports.clear();		
	}
	
	public LinkedHashMap<String, Transport> getTransportsList() {
		return this.transports;		
	}

	public void setTransports(LinkedHashMap<String, Transport> transports) {
		this.transports = transports;	
	}

}
