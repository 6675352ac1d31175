/*
 * Free or occupied plug state, where getValue equals the constant name.
 */
package fr.sysato.kiwhipass.android.backend.enums;

public enum PlugState {
	
	LIBRE("LIBRE"),
	OCCUPEE("OCCUPEE");
	
	private final String value;
	
	private PlugState(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
	
	/**
	 * Parses exactly "LIBRE" or "OCCUPEE"; any other text gives null.
	 */
	public static PlugState checkState(String state) {
		switch (state) {
		case "OCCUPEE":	return OCCUPEE; 
		case "LIBRE": return LIBRE;
		default: return null;
		}
	}

}
