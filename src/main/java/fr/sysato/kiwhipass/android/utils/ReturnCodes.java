/*
 * App-internal integer identifiers for screens, requests and results, plus one message key,
 * compared with each other by value.
 */
package fr.sysato.kiwhipass.android.utils;

/**
 * 
 * Internal return codes
 * 
 *
 */
public class ReturnCodes {

	/**
	 * Equal to the server's success code and to getResponseCode's default of 0.
	 */
	public final static int GENERIC_SUCCESS = 0;	

	public final static String MESSAGE_LOGOUT = "message_logout";

	/**
	 * Each int value here differs from the others; a new one must not reuse an existing value.
	 */
	public final static int MAIN_ACCOUNT = 6548;
	public final static int MAIN_CARD = 6549;
	public final static int MAIN_TRANC = 6550;
	public final static int MAIN_STATIONS = 6551;
	public final static int ALL_LOGOUT = 8487;
	public final static int ALL_WEBVIEW_HOOKED = 842168;
	public final static int AUTH_ACTIVITY = 8488;
	public final static int HOME_ACTIVITY = 1;
	public final static int ORDER_CARD_ACTIVITY = 9845;
	public final static int RELOAD_CARD_ACTIVITY = 2637;
	public final static int ALL_KILL_PARENTS = 666;
	public final static int STATIONS_ERROR = 89456;

	public final static int CREATE_ACCOUNT_SUCCESS = 56875;

}
