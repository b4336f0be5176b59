/*
 * Records one candidate label placement: a fixed position from MapClusterV2Util, vertical and
 * horizontal offsets, and an overlap count and sum, all zeroed on creation. setPosition returns
 * this for chaining, and toString needs a position set first.
 */
package sk.zalmezo.mdshared.helpers.map;

public class CPosition {
	
	MapClusterV2Util.ClusterLabelFixPosition position;
	
	int verticalOffset;
	int horizontalOffset;
	
	int overlapCount;
	double overlapSum;
	
	CPosition() {
		verticalOffset = 0;
		horizontalOffset = 0;
		
		overlapCount = 0;
		overlapSum = 0;
	}
	
	public CPosition setPosition(MapClusterV2Util.ClusterLabelFixPosition position) {
		this.position = position;
		
		return this;
	}
	
	@Override
	public String toString() {
		return position.getName() + " CountOverlap: " + overlapCount + " SumOverlap: " + overlapSum + " VerticalOffset: " + verticalOffset + " HorizontalOffset: " + horizontalOffset;
	}
	
}
