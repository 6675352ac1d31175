/*
 * Two charger states whose getValue text equals each constant's name.
 */
package fr.sysato.kiwhipass.android.backend.enums;

public enum ChargerStatus {

	ACTIF("ACTIF"),
	INACTIF("INACTIF");
	
	private final String value;
	
	private ChargerStatus(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
