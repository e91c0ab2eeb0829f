package Lanrodor.route;

/**
 * A stage point: coordinates with an optional name and the key it is stored under.
 */
public class RoutePoint {
	public double latitude;
	public double longitude;
	public String name;
	public String key;

	public RoutePoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * Takes a "lat,lng" pair or the maps data form "lng!2dlat"; the text is also the name and the
	 * key. Text that does not parse, such as another "!Xd" pair, leaves the point at 0,0.
	 */
	public RoutePoint(String s) {
		name = key = s;
		if (s == null)
			return;
		boolean dataForm = s.contains("!2d");
		String[] parts = s.split(dataForm ? "!2d" : ",");
		if (parts.length != 2)
			return;
		try {
			double first = Double.parseDouble(parts[0]);
			double second = Double.parseDouble(parts[1]);
			latitude = dataForm ? second : first;
			longitude = dataForm ? first : second;
		} catch (NumberFormatException e) {
			// stays at 0,0
		}
	}

	/**
	 * @return "lat,lng" for the URL path, null when the point is at 0,0 (nothing parsed).
	 */
	public String getPlace() {
		return getLatLongText();
	}

	/**
	 * @return "lat,lng" with '.' as decimal separator, null when the coordinates are 0.0.
	 */
	public String getLatLongText() {
		if (latitude == 0 && longitude == 0)
			return null;
		return latitude + "," + longitude;
	}
}
