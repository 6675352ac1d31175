/*
 * Exposes one custom permission name string under a nested permission class.
 */
package fr.sysato.kiwhipass.android;

public final class Manifest {

	public static final class permission {
		public static final String MAPS_RECEIVE = "fr.sysato.kiwhipass.android.permission.MAPS_RECEIVE";
	}
}
