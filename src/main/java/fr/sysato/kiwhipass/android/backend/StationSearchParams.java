/*
 * Mutable holder of a near stations search; every field starts null and each setter stores its
 * text as given, with no parsing or check, so callers must turn numbers into strings themselves.
 */
package fr.sysato.kiwhipass.android.backend;

/**
 * Parameters of a near stations search, all sent as text: the centre, the radius in metres, the
 * option ("position" or "ville") and its data (the city name).
 */
public class StationSearchParams {

	private String latitude;
	private String longitude;
	private String distance;
	/**
	 * Free text: nothing here restricts it to the two values named above, so a misspelt option is
	 * stored as is.
	 */
	private String option;
	private String optionData;

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getOption() {
		return option;
	}

	public void setOption(String option) {
		this.option = option;
	}

	public String getOptionData() {
		return optionData;
	}

	public void setOptionData(String optionData) {
		this.optionData = optionData;
	}
}
