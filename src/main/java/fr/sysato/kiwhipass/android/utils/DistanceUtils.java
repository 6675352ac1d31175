/*
 * Converts a string ending in " km" from whole kilometres to metres, so "3 km" becomes "3000".
 * Other strings return unchanged.
 */
package fr.sysato.kiwhipass.android.utils;

public class DistanceUtils {

    private static final String SUFFIX = " km";
    private static final int KM_TO_M = 1000;

    public static String getDistanceInMeters(String distance) {
        String ret = distance;

        if (ret.endsWith(SUFFIX)) {
            int km = Integer.parseInt(distance.replaceAll(SUFFIX, ""));
            int m = km * KM_TO_M;
            ret = Integer.toString(m);
        }

        return ret;
    }

}
