/*
 * Transaction kinds, each with an int code from 0 to 3 in declaration order, returned by value().
 */
package fr.sysato.kiwhipass.android.backend.enums;

public enum TransactionType {

	CARD(0),
	RELOAD(1),
	TRANSFERT(2),
	CONSUME(3);
	
	private int value;
	
	private TransactionType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
	
	/**
	 * Parses the exact constant name, so "RELOAD" gives RELOAD with code 1, while unknown text
	 * gives null.
	 */
	public static TransactionType checkTransactionType(String value) {
		switch (value) {
		case "CARD": return CARD;
		case "RELOAD": return RELOAD;
		case "TRANSFERT": return TRANSFERT;
		case "CONSUME": return CONSUME;
		default:return null;
		}
	}
	
	
}
