/*
 * Station categories; DBAdapter stores name(), which for every constant equals the getValue text.
 */
package fr.sysato.kiwhipass.android.backend.enums;

public enum StationType {

	COPROPRIETE("COPROPRIETE"),
	ENTREPRISE("ENTREPRISE"),
	COLLECTIVITE("COLLECTIVITE");
	
	private final String value;
	
	private StationType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	
}
