/*
 * Entry screen that either goes straight to MainActivity, logs in automatically, or waits for one
 * of three buttons. onCreate asks LoginManager whether a session is flagged; if not and a user is
 * stored, it starts a login with this activity as listener, whose onSuccess saves the account,
 * sets the logged flag and opens MainActivity. Each button starts a child activity under the
 * HOME_ACTIVITY request code, and onActivityResult reacts to the result code. The create-account
 * and map buttons first store a new Account carrying only the host token.
 */
package fr.sysato.kiwhipass.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import fr.sysato.kiwhipass.android.KPApplication;
import fr.sysato.kiwhipass.android.R;
import fr.sysato.kiwhipass.android.backend.managers.AccountManager;
import fr.sysato.kiwhipass.android.backend.managers.LoginManager;
import fr.sysato.kiwhipass.android.backend.model.Account;
import fr.sysato.kiwhipass.android.ui.listeners.LoginListener;
import fr.sysato.kiwhipass.android.utils.HttpUtils;
import fr.sysato.kiwhipass.android.utils.ReturnCodes;

import java.util.Locale;

/**
 * Welcome screen.<br>
 * Handle login request.<br>
 * Call {@link LoginManager}.
 */
public class HomeActivity extends Activity implements LoginListener {
	// ===========================================================
	// Constants
	// ===========================================================
	private static final String TAG = HomeActivity.class.getName();

	// ===========================================================
	// Fields
	// ===========================================================

	// ===========================================================
	// Getters & Setters
	// ===========================================================

	// ===========================================================
	// Constructors
	// ===========================================================

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home);
		
		Button currentButton = (Button) findViewById(R.id.homeConnectButton);
		String currentTitle = String.valueOf(currentButton.getText());
		// A fixed locale keeps the upper-casing independent of the device's default locale, whose
		// casing rules can differ for some letters.
		currentButton.setText(currentTitle.toUpperCase(Locale.FRANCE));
		
		currentButton = (Button) findViewById(R.id.homeCreateAccountButton);
		currentTitle = String.valueOf(currentButton.getText());
		currentButton.setText(currentTitle.toUpperCase(Locale.FRANCE));
		
		currentButton = (Button) findViewById(R.id.homeViewStationsButton);
		currentTitle = String.valueOf(currentButton.getText());
		currentButton.setText(currentTitle.toUpperCase(Locale.FRANCE));
		
		final LoginManager loginManager = LoginManager.getInstance();
		// The logged flag is checked first; the stored-user check runs only when no session is
		// flagged. If neither holds, nothing is started and the three buttons stay on screen.
		final boolean alreadyLogged = loginManager.isTheUserLoggedIn(this);
		
		if (!alreadyLogged) {
			Log.e(TAG, "User is not logged id...");
			final boolean remindMe = loginManager.isTheUserStored(this);
			if (remindMe){
				Log.e(TAG, "We shall connect automatically...");
				// The two-argument overload is called, with no login or password passed from this
				// screen.
				loginManager.login(this, this);
			}
		} else {
			Log.e(TAG, "User is logged, coming home.");
			final Intent it = new Intent(this, MainActivity.class);
			// Started for a result so the child's result code comes back to onActivityResult.
			startActivityForResult(it, ReturnCodes.HOME_ACTIVITY);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		KPApplication.getInstance().trackScreenView(getString(R.string.kiwhi_analytics_screen_android_home));
	}

	/**
	 * Method call from layout with onclick.
	 * 
	 * @param v
	 *            View - Where onclick method is declare from.
	 */
	public void connect(final View v) {
		KPApplication.getInstance().trackEvent(getString(R.string.kiwhi_analytics_event_category), getString(R.string.kiwhi_analytics_event_action),
				getString(R.string.kiwhi_analytics_event_android_home_se_connecter));
		final Intent it = new Intent(this, AuthActivity.class);
		startActivityForResult(it, ReturnCodes.HOME_ACTIVITY);
	}

	/**
	 * Method call from layout with onclick.
	 * 
	 * @param v
	 *            View - Where onclick method is declare from.
	 */
	public void createAccount(final View v) {
		KPApplication.getInstance().trackEvent(getString(R.string.kiwhi_analytics_event_category), getString(R.string.kiwhi_analytics_event_action),
				getString(R.string.kiwhi_analytics_event_android_home_creer_compte));
		final Intent it = new Intent(this, CreateAccountActivity.class);
		it.putExtra(CreateAccountActivity.CREATION_PARAM, true);

		final Account account = new Account();
		// The account stored here replaces any previous one before the next screen starts, so
		// CreateAccountActivity reads it back as its current account in creation mode.
		account.setToken(HttpUtils.HOST_TOKEN);
		AccountManager.getInstance().setAccount(account, this);
		startActivityForResult(it, ReturnCodes.HOME_ACTIVITY);
	}
	
	/**
	 * Method call from layout with onclick.
	 * 
	 * @param v
	 *            View - Where onclick method is declare from.
	 */
	public void viewStations(final View v) {
		KPApplication.getInstance().trackEvent(getString(R.string.kiwhi_analytics_event_category), getString(R.string.kiwhi_analytics_event_action),
				getString(R.string.kiwhi_analytics_event_android_home_acces_carte));
		final Intent it = new Intent(this, MapViewActivity.class);

		final Account account = new Account();
		// Same placeholder account as for account creation, stored before the map screen starts.
		account.setToken(HttpUtils.HOST_TOKEN);
		AccountManager.getInstance().setAccount(account, this);
		startActivityForResult(it, ReturnCodes.HOME_ACTIVITY);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		switch (resultCode) {
			// The kill code is passed on with setResult before finishing, so this activity's own
			// caller receives it too.
			case ReturnCodes.ALL_KILL_PARENTS: {
				setResult(resultCode);
				finish();
			}
			break;
			// After a successful creation, or an edit, in CreateAccountActivity, the sign-in
			// screen is opened, again under HOME_ACTIVITY so its result returns here.
			case ReturnCodes.CREATE_ACCOUNT_SUCCESS: {
				final Intent intent = new Intent(this, AuthActivity.class);
				startActivityForResult(intent, ReturnCodes.HOME_ACTIVITY);
			}
			break;
			// The optional message is shown only when both the intent and the extra are present;
			// the account and session are then cleared while this screen stays open.
			case ReturnCodes.ALL_LOGOUT: {
				if (data != null) {
					final String message = data.getStringExtra(ReturnCodes.MESSAGE_LOGOUT);
					if (message != null)
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
				}
				final AccountManager accountMgr = AccountManager.getInstance();
				accountMgr.clearAccount(this);
				LoginManager.getInstance().logout(this);
			}
			break;
			default:
				break;
		}
		// Reached for every result code, including unknown ones that the default branch ignores.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Operation success!
	 * 
	 * @see fr.sysato.kiwhipass.android.ui.listeners.LoginListener#onSuccess(fr.sysato.kiwhipass.android.backend.model.Account)
	 */
	@Override
	public void onSuccess(final Account account) {
		Log.i(TAG, "Login succeeded");
		final AccountManager manager = AccountManager.getInstance();
		// The account is stored before the logged flag is set and MainActivity is started,
		// matching the order used by AuthActivity.onSuccess.
		manager.setAccount(account, this);
		
		final LoginManager loginManager = LoginManager.getInstance();
		loginManager.setUserIsLogged(this, true);
		
		final Intent it = new Intent(this, MainActivity.class);
		// Same request code as the buttons, so results from MainActivity follow the switch in
		// onActivityResult.
		startActivityForResult(it, ReturnCodes.HOME_ACTIVITY);
	}

	/**
	 * Operation fail!
	 * 
	 * @see fr.sysato.kiwhipass.android.ui.listeners.LoginListener#onError(int)
	 */
	@Override
	public void onError(int errorId) {
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// ===========================================================
	// Methods
	// ===========================================================

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================
}
