package fr.sysato.kiwhipass.android.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import fr.sysato.kiwhipass.android.KPApplication;
import fr.sysato.kiwhipass.android.R;
import fr.sysato.kiwhipass.android.backend.managers.AccountManager;
import fr.sysato.kiwhipass.android.backend.managers.LoginManager;
import fr.sysato.kiwhipass.android.backend.model.Account;
import fr.sysato.kiwhipass.android.ui.activities.base.BaseFragmentActivity;
import fr.sysato.kiwhipass.android.ui.fragments.PasswordForgottenDialogFragment;
import fr.sysato.kiwhipass.android.ui.listeners.LoginListener;
import fr.sysato.kiwhipass.android.utils.ConnectivityUtils;

/**
 * Connection management.
 */
public class AuthActivity extends BaseFragmentActivity implements LoginListener, PasswordForgottenDialogFragment.PasswordForgottenListener {
	// ===========================================================
	// Constants
	// ===========================================================
	private static final String TAG = AuthActivity.class.getName();

	/**
	 * Preference file name and keys. The same names must be used when reading in onCreate and when
	 * writing in the connect handler, or the saved login is not found again.
	 */
	private static final String CREDENTIALS = "credentials";
	private static final String LOGIN = "login";
	private static final String PASSWORD = "password";
	private static final String REMEMBER_ME = "rememberMe";

	// ===========================================================
	// Fields
	// ===========================================================
	private String login;
	private String password;
	private boolean rememberMe;
	private SharedPreferences credentials;
	private CheckBox cbxRemind;
	private EditText loginET;
	private EditText passwordET;
	private ImageView backgroundImage;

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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auth);
		setScreenTitle(R.string.connect);
		setChild(true);

		final View view = getWindow().getDecorView().findViewById(android.R.id.content);

		final Typeface tfCenturyGothic = Typeface.createFromAsset(getAssets(), "gothic.ttf");

		final TextView tvIdent = (TextView) findViewById(R.id.textViewIdent);
		tvIdent.setTypeface(tfCenturyGothic);

		final TextView tvMdp = (TextView) findViewById(R.id.textViewPassword);
		tvMdp.setTypeface(tfCenturyGothic);

		final TextView tvPassForgot = (TextView) findViewById(R.id.textViewPassForgot);
		tvPassForgot.setTypeface(tfCenturyGothic);

		loginET = (EditText) findViewById(R.id.editTextIdent);
		passwordET = (EditText) findViewById(R.id.editTextPassword);
		backgroundImage = (ImageView) findViewById(R.id.frise);

		cbxRemind = (CheckBox) findViewById(R.id.checkBoxRemindMe);

		// A missing key gives null, which leaves the field empty, and a
		// box never checked starts unchecked. After a remembered login, the password field
		// receives the stored empty string.
		credentials = getSharedPreferences(CREDENTIALS, MODE_PRIVATE);
		loginET.setText(credentials.getString(LOGIN, null));
		passwordET.setText(credentials.getString(PASSWORD, null));
		cbxRemind.setTypeface(tfCenturyGothic);
		cbxRemind.setChecked(credentials.getBoolean(REMEMBER_ME, false));

		final Button btnConnect = (Button) findViewById(R.id.buttonConnect);
		btnConnect.setTypeface(tfCenturyGothic);

		// This runs on every layout pass, including when the keyboard shows or hides, so the
		// background image follows the keyboard for the life of the view.
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				final Rect r = new Rect();
				// r will be populated with the coordinates of your view that area still visible.
				view.getWindowVisibleDisplayFrame(r);

				// The heights are compared in raw pixels, not dp. For example, a root of 1920 and
				// a visible frame of 1100 differ by 820, which is above 100, so the image is
				// hidden.
				if (view.getRootView().getHeight() - (r.bottom - r.top) > 100) {
					// if more than 100 pixels, its probably a keyboard...
					backgroundImage.setVisibility(View.GONE);
				} else {
					backgroundImage.setVisibility(View.VISIBLE);
				}
			}
		});

		// Kept so the anonymous click listener can pass the activity as both the context and the
		// LoginListener.
		final AuthActivity activity = this;

		btnConnect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				KPApplication.getInstance().trackEvent(getString(R.string.kiwhi_analytics_event_category), getString(R.string.kiwhi_analytics_event_action),
						getString(R.string.kiwhi_analytics_event_android_bouton_se_connecter));

				// The fields are copied into members here because areFieldsFilled checks the
				// members, not the EditTexts.
				login = loginET.getText().toString();
				password = passwordET.getText().toString();
				rememberMe = cbxRemind.isChecked();
				Log.e("setOnClickListener", "remindMe " + rememberMe);
				
				// Saving happens before validation, so a checked box stores whatever login was
				// typed, even an empty one or one that then fails. Only the login and the flag are
				// kept; the password slot is written empty. An unchecked box forgets them.
				if (rememberMe){
					final SharedPreferences settings = getSharedPreferences(CREDENTIALS, MODE_PRIVATE);
					final SharedPreferences.Editor editor = settings.edit();
					editor.putString(LOGIN, login);
					editor.putString(PASSWORD, "");
					editor.putBoolean(REMEMBER_ME, rememberMe);
					editor.commit();
				} else {
					getSharedPreferences(CREDENTIALS, MODE_PRIVATE).edit().clear().commit();
				}

				// Nothing is sent when a field is empty or the network is down. In both cases the
				// user only sees a toast.
				if (areFieldsFilled()) {
					final ConnectivityUtils controlConnectivity = new ConnectivityUtils();
					if (controlConnectivity.isNetworkAvailable(AuthActivity.this)) {
						final LoginManager manager = LoginManager.getInstance();
						manager.login(login, password, activity, activity);
					}
					else
						ConnectivityUtils.showConnexionErrorMessageToast(AuthActivity.this);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		KPApplication.getInstance().trackScreenView(getString(R.string.kiwhi_analytics_screen_android_se_connecter));
	}

	/**
	 * Whatever MainActivity returns is passed unchanged to this activity's caller, and this screen
	 * closes. HomeActivity's result handling therefore sees the same code and data. requestCode is
	 * ignored.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		setResult(resultCode, data);
		finish();
	}

	/**
	 * Operation success!
	 * 
	 * @see fr.sysato.kiwhipass.android.ui.listeners.LoginListener#onSuccess(fr.sysato.kiwhipass.android.backend.model.Account)
	 */
	@Override
	public void onSuccess(final Account account) {
		// A NullPointerException anywhere in storing the account or starting MainActivity is
		// caught here. The connection toast is shown only if the network is down; otherwise the
		// failure passes silently.
		try {
			Log.i(TAG, "Login succeeded");
			final AccountManager manager = AccountManager.getInstance();
			manager.setAccount(account, this);
			
			final LoginManager loginManager = LoginManager.getInstance();
			loginManager.setUserIsLogged(this, true);
			
			final Intent it = new Intent(this, MainActivity.class);
			startActivityForResult(it, 1);
		} catch (final NullPointerException e){
			final ConnectivityUtils controlConnectivity = new ConnectivityUtils();
			if (!controlConnectivity.isNetworkAvailable(AuthActivity.this)) {
				// Internet connection error message.
				ConnectivityUtils.showConnexionErrorMessageToast(AuthActivity.this);
			}
		}
	}

	/**
	 * Operation fail!
	 * 
	 * @see fr.sysato.kiwhipass.android.ui.listeners.LoginListener#onError(int)
	 */
	@Override
	public void onError(final int errorId) {
	}

	/**
	 * Method call from layout with onclick. Show {@link PasswordForgottenDialogFragment} to reset account password.
	 * 
	 * @param v
	 *            View - Where onclick method is declare from.
	 */
	public void passwordForgotten(final View v) {
		Log.d(TAG, "Password forgotten");

		// Display PasswordForgottenDialogFragment
		final PasswordForgottenDialogFragment frag = PasswordForgottenDialogFragment.create();
		// The same tag is used by the retry path, so both show the same dialog.
		frag.show(getSupportFragmentManager(), "pass_forgot");
	}

	/**
	 * Method call from {@link PasswordForgottenDialogFragment} when the reset password request wish retry mode selected.
	 * 
	 * @param dialogFragment
	 *            DialogFragment
	 * 
	 * @see fr.sysato.kiwhipass.android.ui.fragments.PasswordForgottenDialogFragment.PasswordForgottenListener#onRetryPasswordForgottenClick(android.support.v4.app.DialogFragment)
	 */
	@Override
	public void onRetryPasswordForgottenClick(final DialogFragment dialogFragment) {
		// Display PasswordForgottenDialogFragment
		final PasswordForgottenDialogFragment frag = PasswordForgottenDialogFragment.create();
		frag.show(getSupportFragmentManager(), "pass_forgot");
	}

	// ===========================================================
	// Methods
	// ===========================================================

	/**
	 * Check if login and password fields are filled.
	 * 
	 * @return boolean - true if both fields are filled, false otherwise.
	 */
	private boolean areFieldsFilled() {
		// Login is checked before password, so only one toast shows per click and focus moves to
		// the first empty field.
		boolean isFilled = true;

		if (login == null || login.length() == 0) {
			isFilled = false;
			Toast.makeText(this, R.string.idVoid, Toast.LENGTH_LONG).show();
			loginET.requestFocus();
		} else if (password == null || password.length() == 0) {
			isFilled = false;
			Toast.makeText(this, R.string.passwordVoid, Toast.LENGTH_LONG).show();
			passwordET.requestFocus();
		}

		return isFilled;
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================
}
