/*
 * Shows a form fragment to create an account or to edit the stored one, chosen by the
 * CREATION_PARAM extra. In edit mode the account is loaded from AccountManager first, and the
 * screen closes with a logout result if none is stored. When the fragment reports the filled
 * fields, onFillAccount copies them into the account and starts either a create or an update task
 * with a progress dialog. The task reports back through onSuccess, which stores the returned
 * account and finishes with CREATE_ACCOUNT_SUCCESS.
 */
package fr.sysato.kiwhipass.android.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;

import fr.sysato.kiwhipass.android.KPApplication;
import fr.sysato.kiwhipass.android.R;
import fr.sysato.kiwhipass.android.backend.enums.CivilityType;
import fr.sysato.kiwhipass.android.backend.managers.AccountManager;
import fr.sysato.kiwhipass.android.backend.model.Account;
import fr.sysato.kiwhipass.android.backend.tasks.CreateAccountTask;
import fr.sysato.kiwhipass.android.backend.tasks.UpdateHolderTask;
import fr.sysato.kiwhipass.android.ui.activities.base.BaseFragmentActivity;
import fr.sysato.kiwhipass.android.ui.fragments.FillAccountFragment;
import fr.sysato.kiwhipass.android.ui.listeners.CreateAccountListener;
import fr.sysato.kiwhipass.android.utils.ReturnCodes;

import java.util.Date;

public class UpdateAccountActivity extends BaseFragmentActivity implements CreateAccountListener,
        FillAccountFragment.FillAccountEventListener {

    public static final String CREATION_PARAM = "is_creation";

    // To recover an account to update it.
    private Account currentAccount;

    private boolean isCreation;
    private DatePicker dpResult;

    private String login;
    private String password;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.update_account);
        setScreenTitle(R.string.updateAccount);

        setChild(true);

        // The caller must put an extras bundle on the intent; getBoolean yields false when the key
        // is missing, which selects edit mode.
        isCreation = getIntent().getExtras().getBoolean(CREATION_PARAM);

        if (!isCreation) {

            currentAccount = AccountManager.getInstance().getAccount(this);
            // Recovery of the account.
            Log.e("2-currentAccount", "" + (currentAccount != null ? currentAccount.getEmail() : null));
            Log.e("2-isCreation", "" + isCreation);
            // Verification of the integrity of the call made to the activity.
            // If the account is not recovered we send an error messages.
            if (currentAccount == null) {
                // Without a stored account the screen cannot edit anything, so the caller gets
                // ALL_LOGOUT with a message explaining why.
                Intent intent = new Intent();
                String message = getResources().getString(R.string.error_login);
                intent.putExtra(ReturnCodes.MESSAGE_LOGOUT, message);
                setResult(ReturnCodes.ALL_LOGOUT, intent);
                finish();
                // finish() does not stop onCreate, so this return keeps the form fragment from
                // being created on a closing activity.
                return;
            }
        }

        // In creation mode currentAccount is still null here, so the fragment starts with an empty
        // form.
        Fragment newFragment = FillAccountFragment.create(currentAccount, true);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.create_account_fragments_container, newFragment).commit();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, so coming back to this screen counts as another view.
        KPApplication.getInstance().trackScreenView(
                getString(R.string.kiwhi_analytics_screen_android_modifier_compte));
    }

    /**
     * Called by both CreateAccountTask and UpdateHolderTask, so the same success result is
     * returned for creation and for editing.
     */
    @Override
    public void onSuccess(Account account) {

        AccountManager.getInstance().setAccount(account, this);

        setResult(ReturnCodes.CREATE_ACCOUNT_SUCCESS);
        finish();
    }

    /**
     * Errors are not handled here, so the form stays open and the user can submit again.
     */
    @Override
    public void onError(int code) {
    }

    /**
     * Closes the screen without setting a result.
     */
    public void back(View view) {
        finish();
    }

    public void backToCreateLogin(View view) {
        // Backward to the creation of the account.
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStackImmediate();
    }

    @Override
    public void onFillAccount(CivilityType civility, String firstName, String lastName,
            String address, String cptAddress, String postalCode, String city, String phone,
            Date birthDate, String birthLocation) {

        // Only reached in creation mode, where no account was loaded in onCreate.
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
        // Stamped with the current time on each submission, including repeated attempts after a
        // failure.
        currentAccount.setUpdatedDate(new Date());
        currentAccount.setBirthDate(birthDate);

        Log.i("LoggerDebug", "onFillAccount original birth date : " + currentAccount.getBirthDate());
        Log.i("LoggerDebug", "onFillAccount date : " + birthDate);

        // Case of creation of an account: set the login and password.
        if (login != null && password != null) {
            // Only done when both are set; otherwise the loaded account keeps its own email and
            // password.
            currentAccount.setEmail(login);
            currentAccount.setPassword(password);
        }

        // Creation of the popup indicating the progression
        ProgressDialog progressDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it while the task is still running.
        progressDialog.setCancelable(false);

        // Each submission builds a new dialog and task, so every attempt sends a fresh request
        // with the current account state.
        if (isCreation) {
            progressDialog.setMessage(getText(R.string.creatingAccount));
            CreateAccountTask task = new CreateAccountTask(this, progressDialog, this,
                    currentAccount);
            task.execute();
        } else {
            progressDialog.setMessage(getText(R.string.editingAccount));
            UpdateHolderTask task = new UpdateHolderTask(this, progressDialog, this, currentAccount);
            task.execute();
        }

    }

    @Override
    public void onFragmentClosed() {
        // Finishes without setting a result, unlike onSuccess.
        finish();
    }
}
