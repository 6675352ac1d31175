/*
 * Station search modes, by position or by city, with lowercase text from getValue.
 */
package fr.sysato.kiwhipass.android.backend.enums;

public enum SearchStationOptions {

	POSITION("position"),
	VILLE("ville");
	
	private final String value;
	private SearchStationOptions(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
