/*
 * Two load types that override toString to give French labels instead of the constant names.
 */
package fr.sysato.kiwhipass.android.backend.enums;

public enum PlugLoadType {

	FAST_LOAD {
		@Override
		public String toString() {
			return "Charge rapide";
		}
	},
	NORMAL_LOAD{
		@Override
		public String toString() {
			return "Charge standard";
		}
	};
	
}
