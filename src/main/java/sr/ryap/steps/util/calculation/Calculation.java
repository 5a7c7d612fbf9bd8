/*
 * Turns two latitude/longitude pairs, given in degrees, into a great-circle distance in
 * kilometres, unless the unit names nautical or statute miles.
 */
package sr.ryap.steps.util.calculation;

import sr.ryap.steps.util.Const;

public class Calculation {

	private static final double EARTH_RADIUS_KM = 6371.0088;

	/**
	 * Great-circle distance between two coordinates (haversine).
	 *
	 * @param unit {@link Const.MEASURE_UNIT}: "K" kilometers, "N" nautical
	 *            miles, "M" statute miles
	 */
	public static double distanceBetweenCoordinate(double lat1, double lon1,
			double lat2, double lon2, String unit) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLon / 2) * Math.sin(dLon / 2);
		double dist = EARTH_RADIUS_KM * 2
				* Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		// Any other unit, null included, keeps kilometres. For example, points one degree of
		// latitude apart give about 111.19 km, 60.04 nautical miles or 69.09 miles.
		if (Const.MEASURE_UNIT.NAUTICAL_MILES.equals(unit)) {
			dist = dist / 1.852;
		} else if (Const.MEASURE_UNIT.MILES.equals(unit)) {
			dist = dist / 1.609344;
		}
		return dist;
	}
}
