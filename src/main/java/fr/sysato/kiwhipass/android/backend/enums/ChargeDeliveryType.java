/*
 * Charging power levels; getValue returns the number as text, so _22_kWh gives "22".
 */
package fr.sysato.kiwhipass.android.backend.enums;

public enum ChargeDeliveryType {

	_2_kWh("2"),
	_3_kWh("3"),
	_7_kWh("7"),
	_11_kWh("11"),
	_22_kWh("22"),
	_43_kWh("43");

	private final String value;
	
	private ChargeDeliveryType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
	
	
	
}
