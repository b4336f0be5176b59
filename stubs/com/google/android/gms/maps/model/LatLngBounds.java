/*
 * Stand-in for the Google Maps SDK (com.google.android.gms.maps.model.LatLngBounds), which comes
 * with Google Play services: a latitude/longitude box, possibly crossing the 180th meridian.
 */
package com.google.android.gms.maps.model;

public final class LatLngBounds
{
	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast)
	{
		// Nothing is checked here, unlike the real constructor, which throws
		// IllegalArgumentException when the southern latitude lies above the northern one.
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public static Builder builder()
	{
		return new Builder();
	}

	/**
	 * Midpoint of the latitudes and of the longitude span (east of west, across 180 if need be).
	 */
	public LatLng getCenter()
	{
		double west = southwest.longitude;
		double east = northeast.longitude;
		double lng = (west <= east) ? (west + east) / 2 : (west + east + 360.0) / 2;
		return new LatLng((southwest.latitude + northeast.latitude) / 2, lng);
	}

	@Override
	public String toString()
	{
		return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
	}

	public static final class Builder
	{
		private double south = Double.POSITIVE_INFINITY;
		private double north = Double.NEGATIVE_INFINITY;
		private double west = Double.NaN;
		private double east = Double.NaN;

		/**
		 * A longitude outside the span widens it on the side that needs the shorter arc.
		 */
		public Builder include(LatLng point)
		{
			south = Math.min(south, point.latitude);
			north = Math.max(north, point.latitude);
			double lng = point.longitude;
			if (Double.isNaN(west))
			{
				west = lng;
				east = lng;
			}
			else if (!(west <= east ? (west <= lng && lng <= east) : (lng >= west || lng <= east)))
			{
				if (eastward(east, lng) < eastward(lng, west))
					east = lng;
				else
					west = lng;
			}
			return this;
		}

		/**
		 * Throws IllegalStateException when no point was included, like the real builder.
		 */
		public LatLngBounds build()
		{
			if (Double.isNaN(west))
				throw new IllegalStateException("no included points");
			return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
		}

		private static double eastward(double from, double to)
		{
			return ((to - from) % 360.0 + 360.0) % 360.0;
		}
	}
}
