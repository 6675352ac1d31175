/*
 * Card states, each carrying a French display label returned by getValue.
 */
package fr.sysato.kiwhipass.android.backend.enums;

public enum CardStatus {	
	
	ACTIVATED ("Activée"),
	DESACTIVATED ("Désactivée"),
	ORDERED ("En commande"),
	INEXISTENT("Inexistante"),
	CREATED ("Créée"),
	SEND ("Envoyée"),
	CLOSED ("Terminée"),
	CANCELED("Annulée");
	
	private final String value;
	
	private CardStatus(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
	
	/**
	 * Recognizes only CREATED, SEND, CLOSED and CANCELED, so ACTIVATED or any other text gives
	 * null; a null argument throws NullPointerException in the string switch.
	 */
	public static CardStatus checkStatus(String status) {
		switch (status) {
		case "CREATED":return CREATED;	
		case "SEND":return SEND;
		case "CLOSED":return CLOSED;
		case "CANCELED":return CANCELED;
		default:return null;
		}
	}
}
