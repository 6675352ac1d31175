/*
 * Drives a two-step form that either creates a new account or edits the stored one, the mode being
 * read from the intent in onCreate. CreateLoginFragment is shown first; its onCreateLogin callback
 * keeps the login and password in fields and swaps in FillAccountFragment on the back stack.
 * onFillAccount copies the entered details into currentAccount and starts a CreateAccountTask or
 * UpdateHolderTask with this activity as listener. On success the returned account is saved
 * through AccountManager and the activity finishes with CREATE_ACCOUNT_SUCCESS; in edit mode
 * without a stored account it finishes at once with a logout result.
 */
package fr.sysato.kiwhipass.android.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import fr.sysato.kiwhipass.android.R;
import fr.sysato.kiwhipass.android.backend.enums.CivilityType;
import fr.sysato.kiwhipass.android.backend.managers.AccountManager;
import fr.sysato.kiwhipass.android.backend.model.Account;
import fr.sysato.kiwhipass.android.backend.tasks.CreateAccountTask;
import fr.sysato.kiwhipass.android.backend.tasks.UpdateHolderTask;
import fr.sysato.kiwhipass.android.ui.activities.base.BaseFragmentActivity;
import fr.sysato.kiwhipass.android.ui.fragments.CreateLoginFragment;
import fr.sysato.kiwhipass.android.ui.fragments.FillAccountFragment;
import fr.sysato.kiwhipass.android.ui.listeners.CreateAccountListener;
import fr.sysato.kiwhipass.android.utils.ReturnCodes;

import java.util.Date;

/**
 * Account creation. Create account is composed of several child parts:
 * Login/password creation, account infos filling.
 */
public class CreateAccountActivity extends BaseFragmentActivity implements CreateAccountListener, CreateLoginFragment.CreateLoginEventListener, FillAccountFragment.FillAccountEventListener {
	// ===========================================================
	// Constants
	// ===========================================================
	public static final String CREATION_PARAM = "is_creation";

	// ===========================================================
	// Fields
	// ===========================================================
	private boolean isCreation;
	/**
	 * Loaded from AccountManager in onCreate and passed to both fragments;
	 * HomeActivity.createAccount stores a new Account carrying only the host token just before
	 * starting this screen in creation mode. If it is null, onFillAccount builds a new Account.
	 */
	private Account currentAccount;
	/**
	 * Set only by onCreateLogin, so both stay null until the first step completes; onFillAccount
	 * copies them onto the account only when both are non-null.
	 */
	private String login;
	private String password;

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

		setContentView(R.layout.create_account);
		setScreenTitle(R.string.createAccount);
		setChild(true);

		final Bundle extras = getIntent().getExtras();
		// getBoolean returns false for a missing key, so an intent without CREATION_PARAM selects
		// edit mode.
		isCreation = extras.getBoolean(CREATION_PARAM);

		final AccountManager accountMgr = AccountManager.getInstance();
		currentAccount = accountMgr.getAccount(this);

		if (!isCreation) {
			Log.e("2-currentAccount", "" + (currentAccount != null ? currentAccount.getEmail() : null));
			Log.e("2-isCreation", "" + isCreation);
			// Edit mode needs a stored account; without one the screen returns ALL_LOGOUT with an
			// error message, which HomeActivity shows as a toast before clearing the account and
			// logging out. The return skips fragment setup after finish.
			if (currentAccount == null) {
				final Intent intent = new Intent();
				final String message = getResources().getString(R.string.error_login);
				intent.putExtra(ReturnCodes.MESSAGE_LOGOUT, message);
				setResult(ReturnCodes.ALL_LOGOUT, intent);
				finish();
				return;
			}
		}

		// The first step is added without a back stack entry, so Back from this step leaves the
		// activity instead of showing an empty container.
		final Fragment newFragment = CreateLoginFragment.create(currentAccount);
		getSupportFragmentManager().beginTransaction().replace(R.id.create_account_fragments_container, newFragment).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Operation success!
	 * 
	 * @see fr.sysato.kiwhipass.android.ui.listeners.CreateAccountListener#onSuccess(fr.sysato.kiwhipass.android.backend.model.Account)
	 */
	@Override
	public void onSuccess(Account account) {
		final AccountManager manager = AccountManager.getInstance();
		manager.setAccount(account, this);
		// The same code is returned after an update as after a creation; HomeActivity reacts to it
		// by opening AuthActivity so the user can sign in.
		setResult(ReturnCodes.CREATE_ACCOUNT_SUCCESS);
		finish();
	}

	/**
	 * Operation fail!
	 * 
	 * @see fr.sysato.kiwhipass.android.ui.listeners.CreateAccountListener#onError(int)
	 */
	@Override
	public void onError(int errorCode) {
	}

	/**
	 * Method call from layout with onclick.
	 * 
	 * @param v
	 *            View - Where onclick method is declare from.
	 */
	public void back(View v) {
		finish();
	}

	/**
	 * Login recovery from {@link CreateLoginFragment}.
	 * 
	 * @see fr.sysato.kiwhipass.android.ui.fragments.CreateLoginFragment.CreateLoginEventListener#onCreateLogin(java.lang.String, java.lang.String)
	 */
	@Override
	public void onCreateLogin(final String login, final String password) {
		this.login = login;
		this.password = password;

		Log.e("onCreateLogin", "" + currentAccount);

		final Fragment newFragment = FillAccountFragment.create(currentAccount);
		// addToBackStack lets Back, or onFragmentClosed, return to the login step.
		getSupportFragmentManager().beginTransaction().replace(R.id.create_account_fragments_container, newFragment).addToBackStack(null).commit();
	}

	/**
	 * Filling account recovery from {@link FillAccountFragment}.
	 * <br>
	 * Account creation or update is launched.
	 */
	@Override
	public void onFillAccount(final CivilityType civility, final String firstName, final String lastName, final String address, final String cptAddress, final String postalCode,
			final String city, final String phone, final Date birthdate, String birthLocation) {
		if (currentAccount == null) {
			currentAccount = new Account();
		}

		currentAccount.setCivility(civility);
		currentAccount.setFirstName(firstName);
		currentAccount.setLastName(lastName);
		currentAccount.setAddress(address);
		currentAccount.setComplementaryAddress(cptAddress);
		currentAccount.setPostalCode(postalCode);
		currentAccount.setCity(city);
		currentAccount.setPhone(phone);

		currentAccount.setBirthLocation(birthLocation);
		currentAccount.setUpdatedDate(new Date());

		currentAccount.setBirthDate(birthdate);
		
		// Otherwise the account keeps the email and password it already had.
		if (login != null && password != null) {
			currentAccount.setEmail(login);
			currentAccount.setPassword(password);
		}

		final ProgressDialog progressDialog = new ProgressDialog(this);
		// Not cancelable, so the user cannot dismiss the dialog while the task runs.
		progressDialog.setCancelable(false);

		// Create user
		if (isCreation) {
			progressDialog.setMessage(getText(R.string.creatingAccount));
			CreateAccountTask task = new CreateAccountTask(this, progressDialog, this, currentAccount);
			task.execute();
		} else { // Update user
			progressDialog.setMessage(getText(R.string.editingAccount));
			final UpdateHolderTask task = new UpdateHolderTask(this, progressDialog, this, currentAccount);
			task.execute();
		}
	}

	/**
	 * Removes the current fragment from the backstack when it is closed.
	 */
	@Override
	public void onFragmentClosed() {
		// popBackStackImmediate performs the pop synchronously, putting the login step back in the
		// container before the call returns.
		getSupportFragmentManager().popBackStackImmediate();
	}

	// ===========================================================
	// Methods
	// ===========================================================

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================
}
