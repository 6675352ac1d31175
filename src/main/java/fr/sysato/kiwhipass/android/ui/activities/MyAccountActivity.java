/*
 * Shows the stored account on a details screen and wires its three buttons: editing opens
 * UpdateAccountActivity for a result, the password button opens ChangePasswordDialogFragment, and
 * the terms button opens OnTheWebActivity with a URL and a title. The account is read from
 * AccountManager into the account field on creation, and again when the edit screen reports
 * CREATE_ACCOUNT_SUCCESS. That same field feeds the password dialog. When no account is stored, or
 * a child screen answers ALL_LOGOUT, the screen hands ALL_LOGOUT with a message back to its caller
 * and finishes, so logout travels up the stack. Each button press and each resume is first
 * reported to KPApplication's tracker.
 */
package fr.sysato.kiwhipass.android.ui.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;

import fr.sysato.kiwhipass.android.KPApplication;
import fr.sysato.kiwhipass.android.R;
import fr.sysato.kiwhipass.android.backend.managers.AccountManager;
import fr.sysato.kiwhipass.android.backend.model.Account;
import fr.sysato.kiwhipass.android.ui.activities.base.BaseFragmentActivity;
import fr.sysato.kiwhipass.android.ui.fragments.ChangePasswordDialogFragment;
import fr.sysato.kiwhipass.android.utils.ReturnCodes;

import java.text.DateFormat;

/**
 * Displays the data of the account of the user, and allows him to modify it.
 *
 */
public class MyAccountActivity extends BaseFragmentActivity implements ChangePasswordDialogFragment.ChangePasswordDialogListener {
	/**
	 * A complementary address equal to this text is treated as absent, the same as a null one.
	 */
	private static final String ANY_TYPE = "anyType{}";
	/**
	 * Set only by updateDisplayWithStoredAccount and null after a failed lookup; that null state
	 * also decides whether CREATE_ACCOUNT_SUCCESS refreshes the screen or shows an error toast.
	 */
	private Account account;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account);
		setScreenTitle(R.string.myAccount);

		setChild(true);
		// Runs before the buttons are wired. If no account is found it calls finish(), which does
		// not stop this method, so the listeners below are still set on the closing screen.
		updateDisplayWithStoredAccount();
		Button btnChangeAccount = (Button) findViewById(R.id.buttonModifAccount);
		btnChangeAccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				KPApplication.getInstance().trackEvent(getString(R.string.kiwhi_analytics_event_category), getString(R.string.kiwhi_analytics_event_action), getString(R.string.kiwhi_analytics_event_android_mon_compte_modifier));

				// Launch the window to modify the account.
				Intent intent = new Intent(MyAccountActivity.this, UpdateAccountActivity.class);
				// false tells UpdateAccountActivity to edit the existing account rather than
				// create a new one.
				intent.putExtra(UpdateAccountActivity.CREATION_PARAM, false);
				// The edit screen's answer comes back to onActivityResult, which switches on the
				// result code and never looks at this request code.
				startActivityForResult(intent, ReturnCodes.MAIN_ACCOUNT);
			}
		});

		Button btnChangePassword = (Button) findViewById(R.id.buttonChangePassword);
		btnChangePassword.setOnClickListener(onClickListenerChangePassword);

		Button btnShowCgu = (Button) findViewById(R.id.buttonShowCgu);
		btnShowCgu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				KPApplication.getInstance().trackEvent(getString(R.string.kiwhi_analytics_event_category), getString(R.string.kiwhi_analytics_event_action), getString(R.string.kiwhi_analytics_event_android_mon_compte_consulter_CGU));

				// Launch the web view for displaying CGU.
				Resources res = getResources();
				String url = res.getString(R.string.cgu_url);
				String title = res.getString(R.string.CGU);

				Intent intent = new Intent(MyAccountActivity.this, OnTheWebActivity.class);
				// The literal keys "url" and "cgu" equal OnTheWebActivity.URL_PARAM and
				// TITLE_PARAM. No hook is passed, so the web screen never returns a hooked result
				// from here.
				intent.putExtra("url", url);
				intent.putExtra("cgu", title);
				startActivity(intent);
			}
		});
	}

	/**
	 * Pop up the dialog to change the password.
	 */
	View.OnClickListener onClickListenerChangePassword = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			KPApplication.getInstance().trackEvent(getString(R.string.kiwhi_analytics_event_category), getString(R.string.kiwhi_analytics_event_action), getString(R.string.kiwhi_analytics_event_android_mon_compte_changer_de_mot_de_passe));

			// Launch the password changing fragment.
			ChangePasswordDialogFragment frag = ChangePasswordDialogFragment.create(account);
			// The dialog is built around the current account field. The "change_pass" tag is
			// shared with onRetryPasswordChangeClick.
			frag.show(getSupportFragmentManager(), "change_pass");
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		KPApplication.getInstance().trackScreenView(getString(R.string.kiwhi_analytics_screen_android_mon_compte));
	}

	/**
	 * Gets the stored account and displays its information.
	 *
	 * @see AccountManager
	 */
	private void updateDisplayWithStoredAccount() {
		// Called from onCreate and after a successful edit, so the field and the display always
		// reflect the latest stored account.
		account = AccountManager.getInstance().getAccount(this);

		if (account == null) {
			// We go back to login screen if there is no account.
			Intent intent = new Intent();
			String message = getResources().getString(R.string.error_login);
			intent.putExtra(ReturnCodes.MESSAGE_LOGOUT, message);
			// ALL_LOGOUT asks each parent screen that receives it to forward it and finish as
			// well, as onActivityResult below does.
			setResult(ReturnCodes.ALL_LOGOUT, intent);
			finish();
		} else {
			// We fill the fields with the account data
			fillAccountForm(account);
		}
	}

	/**
	 * Fills the TextView fields with the glven account's data.
	 *
	 * @param a_account
	 *            The account to publish.
	 */
	private void fillAccountForm(final Account a_account) {
		TextView tv_lastName = (TextView) findViewById(R.id.textViewName);
		Log.e("fillAccountForm", "Civility " + a_account.getCivility() + " " + a_account.getFirstName() + " " + a_account.getLastName());
		// Html.fromHtml renders the tags, so the line reads civility, a period, the first name,
		// then the last name in bold. getCivility() must return an object here, or toString()
		// throws.
		tv_lastName.setText(Html.fromHtml(a_account.getCivility().toString() + ". " + a_account.getFirstName() + " <b>" + a_account.getLastName() + "</b>"));

		TextView txtvAddress = (TextView) findViewById(R.id.textViewAddress);
		// With a real complementary address the text has three lines: address, complement, then
		// postal code and city. When it is null or ANY_TYPE the middle line is dropped.
		if (a_account.getComplementaryAddress() != null && !a_account.getComplementaryAddress().equals(ANY_TYPE)) {
			// This is a case where we have a complementary address
			txtvAddress.setText(Html.fromHtml(a_account.getAddress() + "<br/>" + a_account.getComplementaryAddress() + "<br />" + a_account.getPostalCode() + " - <b>" + a_account.getCity() + "</b>"));
		} else {
			txtvAddress.setText(Html.fromHtml(a_account.getAddress() + "<br />" + a_account.getPostalCode() + " - <b>" + a_account.getCity() + "</b>"));
		}

		// Uses the default locale and default style, so the birth date follows the device
		// settings.
		DateFormat df = DateFormat.getDateInstance();

		TextView txtvBirthDate = (TextView) findViewById(R.id.textViewBirthDate);
		txtvBirthDate.setText(Html.fromHtml("<b>Date de naissance : </b>" + df.format(a_account.getBirthDate())));
		Log.i("LoggerDebug", "fillAccountForm raw date : " + a_account.getBirthDate());
		Log.i("LoggerDebug", "fillAccountForm formatted date : " + df.format(a_account.getBirthDate()));

		TextView txtvBirthLocation = (TextView) findViewById(R.id.textViewBirthLocation);
		txtvBirthLocation.setText(Html.fromHtml("<b>Département de naissance : </b>" + a_account.getBirthLocation()));

		TextView txtvPhoneNumber = (TextView) findViewById(R.id.textViewPhoneNumber);
		txtvPhoneNumber.setText(Html.fromHtml("<b>Téléphone : </b>" + a_account.getPhone()));

		TextView txtvEmail = (TextView) findViewById(R.id.textViewEmail);
		txtvEmail.setText(Html.fromHtml("<b>Email : </b>" + a_account.getEmail()));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			// Goes back to the main menu
			this.finish();
			// The screen finishes and the item is still passed to the parent, whose result is
			// returned.
			return super.onOptionsItemSelected(item);

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is examined, so an ALL_LOGOUT from any child screen closes this one
		// and forwards the same data.
		switch (resultCode) {
		case ReturnCodes.ALL_LOGOUT:
			setResult(resultCode, data);
			finish();
			break;

		case ReturnCodes.CREATE_ACCOUNT_SUCCESS:
			// A null account at this point means the earlier lookup failed, so the screen shows a
			// toast instead of reloading.
			if (account != null) {
				updateDisplayWithStoredAccount();
			} else {
				Toast.makeText(this, R.string.genericRefreshError, Toast.LENGTH_LONG).show();
			}
			break;

		default:
			break;
		}
		// The parent handler is always reached, after the switch, whatever the code.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRetryPasswordChangeClick(DialogFragment dialog) {
		// The dialog argument is not used. A new dialog for the same account replaces the failed
		// one under the same tag.
		ChangePasswordDialogFragment frag = ChangePasswordDialogFragment.create(account);
		frag.show(getSupportFragmentManager(), "change_pass");
	}
}
