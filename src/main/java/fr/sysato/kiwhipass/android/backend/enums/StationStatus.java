/*
 * Two fixed statuses, each carrying its display label; name() and getValue() differ, e.g. FERMEE
 * versus "Fermée".
 */
package fr.sysato.kiwhipass.android.backend.enums;

/**
 * Each value is the French label shown for the station. Stations are stored by name().
 */
public enum StationStatus {

	OUVERTE("Ouverte"),
	FERMEE("Fermée");

	private final String value;

	private StationStatus(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
