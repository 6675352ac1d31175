/*
 * Client profile categories, each with a French display label returned by getValue.
 */
package fr.sysato.kiwhipass.android.backend.enums;

public enum ClientProfileType {

	CLIENT_FIDELE("Client Fidèle"),
	SALARIE("Salarié"),
	RESIDENT("Résident"),
	VISITEUR("Visiteur"),
	FLOTTE("Flotte");
	
	private final String value;
	
	private ClientProfileType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
