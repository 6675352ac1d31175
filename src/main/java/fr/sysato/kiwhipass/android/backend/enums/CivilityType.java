/*
 * Civility constants, each holding a French title in value.
 */
package fr.sysato.kiwhipass.android.backend.enums;

public enum CivilityType {

	M("Monsieur"),
	MME("Madame");
	
	private final String value;
	
	private CivilityType(String value) {
		this.value = value;
	}

	private String getValue() {
		return value;
	}
	
	/**
	 * Exact, case-sensitive match on "M" or "MME"; any other text gives null.
	 */
	public static CivilityType checkCivility(String civility) {
		switch (civility) {
		case "M": return M;
		case "MME": return MME;
		default: return null;
		}
	}
}
