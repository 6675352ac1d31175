package fr.sysato.kiwhipass.android.backend.enums;

import java.util.ArrayList;

public enum Reason {

	
	PHONE_ABUSE("Perte"),
	CB_ABUSE("Vol"),
	OTHER("Autre");
	
	private final String value;
	
	private Reason(String value){
		this.value = value;
	}
	

	
	/**
	 * Returns the labels in declaration order, "Perte", "Vol", "Autre", as an Object array.
	 */
	public static Object[] getValues() {
		ArrayList<String> listValues= new ArrayList<String>();
		
		for(int i=0; i<Reason.values().length; i++){
			
			listValues.add(Reason.values()[i].getValue());
		}
		
		
		return listValues.toArray();
	}
	

	public String getValue() {
		return value;
	}
	
	/**
	 * permet de retour le code de la raison à partir du value
	 * @param value
	 * @return le code de la raison
	 */
	public static String getReasonCode(String value) {
		// The returned code equals name() of the matching constant. An unmatched label gives null,
		// and a null value throws NullPointerException.
		if (value.equals(Reason.PHONE_ABUSE.getValue())) {
			return "PHONE_ABUSE";
		} else if (value.equals(Reason.CB_ABUSE.getValue())) {
			return "CB_ABUSE";
		} else if (value.equals(Reason.OTHER.getValue())) {
			return "OTHER";
		}else {
			return null;
		}
	}
}
