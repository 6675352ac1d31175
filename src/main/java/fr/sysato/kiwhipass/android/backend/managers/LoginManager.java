/*
 * Persists login, password, remember-me and logged-in flags in a private preferences file and
 * launches LoginTask with the credentials. login(context, listener) reads the stored pair and
 * forwards it to the four-argument login. That method starts the task and then stores the
 * credentials again, carrying over the current remember-me value. logout and storeCredentials
 * touch only these four keys.
 */
package fr.sysato.kiwhipass.android.backend.managers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import fr.sysato.kiwhipass.android.R;
import fr.sysato.kiwhipass.android.backend.tasks.LoginTask;
import fr.sysato.kiwhipass.android.ui.listeners.LoginListener;

public class LoginManager {
	
	private static final String TAG = LoginManager.class.getName();
	
	private static LoginManager instance = new LoginManager();
	private final String preferencesName = "sdlkfjsdfkoj";
	private SharedPreferences preferences;
	
	/**
	 * The key strings are opaque; changing any of them makes values already stored under it
	 * unreadable.
	 */
	private static final String LOGGED_IN_KEY = "sjdf5s4dfs";
	private static final String LOGIN_KEY = "k45sd4fs5df4";
	private static final String PASSWORD_KEY = "5sd4fs8d74f";
	private static final String REMEMBER_ME_KEY = "8s7df65s4sd";
	
	private LoginManager(){
		;
	}
	
	public static  LoginManager getInstance(){
		return instance;
	}
	
	private SharedPreferences getPreferences(Context context){
		if(context != null)
			preferences = context.getApplicationContext().getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		return preferences;
	}
	
	public String getUserLogin(Context context){
		String login = null;
		SharedPreferences pref = getPreferences(context);
		if(pref != null){
			login = pref.getString(LOGIN_KEY, null);
		}
		return login;
	}
	
	public String getUserPassword(Context context){
		String password = null;
		SharedPreferences pref = getPreferences(context);
		if(pref != null){
			password = pref.getString(PASSWORD_KEY, null);
		}
		return password;
	}
	
	/**
	 * Removes only the four credential keys rather than clearing the whole file, and commits at
	 * once.
	 */
	public void logout(Context context){
		SharedPreferences pref = getPreferences(context);
		if(pref != null){
			SharedPreferences.Editor editor = pref.edit();
			editor.remove(LOGIN_KEY);
			editor.remove(PASSWORD_KEY);
			editor.remove(REMEMBER_ME_KEY);
			editor.remove(LOGGED_IN_KEY);
			editor.commit();
		}
	}
	
	/**
	 * Because logout runs first, the logged-in flag is removed too: after storing credentials
	 * isTheUserLoggedIn reads false until setUserIsLogged(context, true) is called.
	 */
	public void storeCredentials(Context context, String login, String password, boolean remember){
		Log.e("storeCredentials", "storeCredentials");
		SharedPreferences pref = getPreferences(context);
		if(pref != null){
			// logout commits its own edit before this editor is opened, so the puts below land on
			// a file without the old four keys.
			logout(context);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(LOGIN_KEY, login);
			editor.putString(PASSWORD_KEY, password);
			editor.putBoolean(REMEMBER_ME_KEY, remember);
			editor.commit();
			Log.d(TAG, "Stored user '" + login + "', '" + remember + "'");
		}
	}
	
	/**
	 * Reports the remember-me flag, false when it was never stored.
	 */
	public boolean isTheUserStored(Context context){
		Log.e("isTheUserStored", "isTheUserStored");
		boolean result = false;
		SharedPreferences pref = getPreferences(context);
		if(pref != null){
			result = pref.getBoolean(REMEMBER_ME_KEY, false);
		}
		return result;
	}
	
	public boolean isTheUserLoggedIn(Context context){
		boolean result = false;
		SharedPreferences pref = getPreferences(context);
		if(pref != null){
			result = pref.getBoolean(LOGGED_IN_KEY, false);
		}
		Log.e("isTheUserLoggedIn", "isTheUserLoggedIn " + result);
		return result;
	}
	
	public void setUserIsLogged(Context context, boolean bool){
		SharedPreferences pref = getPreferences(context);
		if(pref != null){
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean(LOGGED_IN_KEY, bool);
			editor.commit();
			Log.d(TAG, "Stored user is logged");
		}
	}
	
	/**
	 * With nothing stored both values are null, so the overload below does nothing and the
	 * listener is never called.
	 */
	public void login(Context context, LoginListener loginListener){
		String login = LoginManager.getInstance().getUserLogin(context);
		String pwd = LoginManager.getInstance().getUserPassword(context);
		login(login, pwd, context, loginListener);
	}
	
	public void login(String login, String password, Context context, LoginListener loginListener){
		// Any null argument skips the whole login silently, including the listener callback.
		if(login != null && password != null && context != null){
			// create dialog
			ProgressDialog progressDialog = new ProgressDialog(context);
	        progressDialog.setMessage(context.getText(R.string.loggingin));
	        progressDialog.setCancelable(false);

	        // create task
	        LoginTask loginTask = new LoginTask(loginListener, progressDialog);
	        loginTask.execute(login, password);
	        // isTheUserStored is read before storeCredentials calls logout, so the previous
	        // remember-me value is kept; a first login, with nothing stored, saves false.
	        storeCredentials(context, login, password, isTheUserStored(context));
		}
	}
}
