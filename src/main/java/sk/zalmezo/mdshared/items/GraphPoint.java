package sk.zalmezo.mdshared.items;

/**
 * Class stores graph point
 *
 */
public class GraphPoint {
	
	/** X value */
	public int x = 0;
	/** Y value */
	public float y = 0;
	
}
