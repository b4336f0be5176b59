/*
 * Groups nearby vehicle items into one map cluster and draws it as a Google Maps marker. Items
 * enter through add(), or through shouldMerge(), which adds an item lying within
 * MapClusterV2Util.RADIUS screen pixels of any member. Each addition grows a bounding box, whose
 * center becomes the marker position, and appends a label view to a shared vertical list.
 * generateBitmap() renders either the point icon or that label list and records its size.
 * showPoint() places the marker once.
 */
package sk.zalmezo.mdshared.helpers.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import sk.zalmezo.framework.ui.components.Map;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.ui.screens.ScreenMap;

public class MyStaticClusterV2 {
	
	/**
	 * NaN means no edge distance has been set; hasValueToEdge tests for this.
	 */
	private double nearestValueToEdge;
	private MapClusterV2Util.ClusterLabelFixPosition labelPosition;

	private LatLngBounds.Builder builderBounds = new LatLngBounds.Builder();

	private List<ScreenMap.MyItemXY> mItems = new ArrayList<ScreenMap.MyItemXY>();
	
	/**
	 * Every generateBitmap call reuses this one label list, so it must be detached from any
	 * earlier parent before it is added again.
	 */
	private LinearLayout labelList = new LinearLayout(ActivityMD.getActivity());

	private int labelWidth;
	private int labelHeight;
	private int markerWidth;
	private int markerHeight;
	
	private boolean showPointOnMap;

	public MyStaticClusterV2() {
		labelList.setOrientation(LinearLayout.VERTICAL);
		labelList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		labelWidth 		= 0;
		labelHeight 	= 0;
		markerWidth 	= 0;
		markerHeight 	= 0;
		
		nearestValueToEdge = Double.NaN;
		
		showPointOnMap = false;
	}
	
	public MyStaticClusterV2 add(ScreenMap.MyItemXY myStaticClusterItem) {
		
		mItems.add(myStaticClusterItem);
		builderBounds.include(myStaticClusterItem.getPosition());

		// Labels are listed up to 17 items, the 18th gets a "more" indicator
		if (mItems.size() < 18) {
			// Items after the 18th get no label view, so the list never exceeds 18 rows.
			labelList.addView(myStaticClusterItem.getVehicle().getLabelView());
		} else if (mItems.size() == 18) {
			labelList.addView(myStaticClusterItem.getVehicle().getDotsLabelView());
		}
		
		return this;
	}
	
	public boolean shouldMerge(ScreenMap.MyItemXY clusterItem) {
		
		for (ScreenMap.MyItemXY item : mItems) {
			// This is Euclidean pixel distance; for example, points (0,0) and (30,40) are 50
			// apart. Matching any single member is enough, so a cluster can stretch beyond RADIUS
			// from its first item.
			double distance = Math.sqrt(Math.pow(Math.abs(clusterItem.getScreenXY().x - item.getScreenXY().x), 2) + Math.pow(Math.abs(clusterItem.getScreenXY().y - item.getScreenXY().y), 2));
	
			if (distance <= MapClusterV2Util.RADIUS) {
				add(clusterItem);
				return true;
			}
			
		}
		
		return false;
	}
	
	public void showPoint() {
		
		// The flag turns repeat calls into no-ops, so each cluster adds at most one marker.
		if (!isPointShowOnMap()) {
			
			float zIndex = 0;
			float anchorDiff = 0.5f;
			// A lone vehicle draws above clusters (zIndex 3 against 0) and anchors at 0.7 of its
			// height, since its icon is a label stacked above an arrow.
			if (isOnceVehicle()) {
				zIndex = 3;
				anchorDiff = 0.7f;
			}
			
			Bitmap iconMarker = generateBitmap(IconType.POINT);
			Marker marker = Map.googleMap.addMarker(new MarkerOptions()
				
				.icon(BitmapDescriptorFactory.fromBitmap(iconMarker))
				.title(getId())
				.position(getClusterPosition())
				
				.anchor(0.5f, anchorDiff)				
				.zIndex(zIndex)
			);

			iconMarker.recycle();
			
			// Only a single-item cluster links its marker back to its vehicle; getId likewise
			// gives larger clusters an empty title.
			if (mItems.size() == 1) {
				mItems.get(0).getVehicle().marker = marker;
			}
			
			showPointOnMap = true;
		}
	}
	
	public Bitmap generateBitmap(IconType iconType) {
		
		LinearLayout mainLayout = new LinearLayout(ActivityMD.getActivity());
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.removeAllViews();

		// A view can have only one parent, and addView throws if labelList is still attached to
		// the layout from an earlier call.
		if (labelList.getParent() != null) {
			((ViewGroup) labelList.getParent()).removeView(labelList);			
		}

		if (iconType == IconType.POINT) {
			
			if (isOnceVehicle()) {
				
				// This needs at least one item, because isOnceVehicle also holds for an empty
				// cluster.
				mainLayout.addView(mItems.get(0).getVehicle().getLabelView());
				mainLayout.addView(mItems.get(0).getVehicle().getIconArrow());
				
			} else {
			
				ImageView iconPoint = new ImageView(ActivityMD.getActivity());
				iconPoint.setBackgroundResource(R.drawable.point);
				
				LinearLayout.LayoutParams imageLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				imageLayout.gravity = Gravity.CENTER;
				
				iconPoint.setLayoutParams(imageLayout);
				
				mainLayout.addView(iconPoint);
			}
		} else {
			mainLayout.addView(labelList);
		}
		
		// UNSPECIFIED lets the layout take its natural size, which then sets the bitmap dimensions
		// and the recorded marker or label size.
		final int spec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		mainLayout.measure(spec, spec);
		mainLayout.layout(0, 0, mainLayout.getMeasuredWidth(),
				mainLayout.getMeasuredHeight());

		// The size getters return 0 until generateBitmap has run for their icon type.
		if (iconType == IconType.POINT) {
			markerWidth = mainLayout.getMeasuredWidth();
			markerHeight = mainLayout.getMeasuredHeight();
		} else {
			labelWidth = mainLayout.getMeasuredWidth();
			labelHeight = mainLayout.getMeasuredHeight();
		}

		Bitmap b = Bitmap.createBitmap(mainLayout.getMeasuredWidth(),
				mainLayout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(b);
		mainLayout.draw(c);

		return b;
	}

	public enum IconType {
		POINT,
		LABEL;
	}

	/**
	 * This is the center of the bounding box of all added positions, not their average; building
	 * bounds before any item is included throws IllegalStateException.
	 */
	public LatLng getClusterPosition() {
		return builderBounds.build().getCenter();
	}
	
	public int getLabelHeight() {
		return labelHeight;
	}

	public int getLabelWidth() {
		return labelWidth;
	}
	
	public int getMarkerHeight() {
		return markerHeight;
	}

	public int getMarkerWidth() {
		return markerWidth;
	}
	
	public double getNearestValueToEdge() {
		return nearestValueToEdge;
	}
	
	public int getSize() {
		return mItems.size();
	}
	
	public boolean isOnceVehicle() {
		return mItems.size() <= 1;
	}
	
	public void setNearestValueToEdge(double nearestValueToEdge) {
		this.nearestValueToEdge = nearestValueToEdge;
	}
	
	public boolean hasValueToEdge() {
		return !Double.isNaN(nearestValueToEdge);
	}
	
	public boolean hasLabelPreferredPosition() {
		return labelPosition != null;
	}
	
	public MapClusterV2Util.ClusterLabelFixPosition getLabelPosition() {
		return labelPosition;
	}
	
	public void setPreferredPosition(MapClusterV2Util.ClusterLabelFixPosition position) {
		labelPosition = position;
	}
	
	public boolean isPointShowOnMap() {
		return showPointOnMap;
	}
	
	public String getId() {
		if (mItems.size() == 1) {
			return mItems.get(0).getVehicle().id.getValue();
		}
		
		return "";
	}

}
