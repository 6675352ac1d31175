/*
 * Numeric status values that getResponseCode reads from the web service's "code" element, matched
 * by value against these constants.
 */
package fr.sysato.kiwhipass.android.utils;

/**
 * 
 * Server side (Java WS) return codes
 * 
 *
 */
public class ServerSideReturnCodes {

	/**
	 * getResponseCode also returns 0 when a response has no "code" element, so a missing code
	 * reads the same as this success value.
	 */
	public final static int RESULT_CODE_SUCCESS = 0;

	/**
	 * Each error value here differs from the others; a new one must not reuse an existing value.
	 */
	public final static int UNKNOWN_USER_ERROR = 11;
	public final static int EXISTENT_EMAIL_ERROR = 12;
	public final static int BIRTH_DATE_ERROR = 14;
	public final static int PASSWORD_ERROR = 15;
	public final static int NO_ZIP_CODE_ERROR = 16;
	public final static int NO_ADDRESS_ERROR = 17;
	public final static int NO_ACTIVE_CARD_ERROR = 18;
	public final static int ACTIVATED_CARD_ERROR = 23;
	public final static int UNKNOWN_EMAIL_ERROR = 13;
	public final static int UNKNOWN_CARD_ERROR = 21;
	public final static int INVALID_CODE_ERROR = 22;
	public final static int COORDINATE_ERROR = 32;
	public final static int STATION_ERROR = 31;
	public final static int SUSPENSION_ERROR = 34;
	public final static int PARAMETER_ERROR = 41;
	public final static int AUTHENTICATION_ERROR = 401;
	public final static int URL_ERROR = 404;
	public final static int TECHNICAL_ERROR = 503;
	public final static int SERVER_SIDE_TECHNICAL_ERROR = 99;

}
