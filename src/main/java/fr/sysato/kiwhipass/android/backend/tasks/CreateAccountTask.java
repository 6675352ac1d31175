/*
 * Sends a createHolder SOAP request for an Account, for a new account or an edited one. The
 * constructor picks the success message from the account id. Every hook from the generic error
 * through the existing-email error first calls listener.onError with the code and then shows its
 * toast; the unknown-email and card hooks do nothing. On success the listener receives the same
 * Account object that was sent.
 */
package fr.sysato.kiwhipass.android.backend.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import fr.sysato.kiwhipass.android.R;
import fr.sysato.kiwhipass.android.backend.model.Account;
import fr.sysato.kiwhipass.android.ui.listeners.CreateAccountListener;
import fr.sysato.kiwhipass.android.utils.HttpUtils;
import fr.sysato.kiwhipass.android.utils.ServerSideReturnCodes;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class CreateAccountTask extends OneHitGenericTask {
	HttpUtils httpUtils = new HttpUtils();
	CreateAccountListener listener;
	Account account;

	public CreateAccountTask(Context context, ProgressDialog progressDialog,
							 CreateAccountListener listener, Account account) {
		super(context,progressDialog);
		// With a null account no message id is set here, so the base class values stay.
		if(account != null){
			// An id of -1 selects accountCreated. Any other id, for example 42, selects
			// accountEdited.
			if(account.getId() == -1){
				successMessageId = R.string.accountCreated;
			}else{
				successMessageId = R.string.accountEdited;
			}
			failureMessageId = R.string.genericError;
			technicalErrorId = R.string.technicalError;
			parameterErrorId = R.string.parameterError;
			addressErrorId = R.string.address;
			zipCodeErrorId = R.string.zipCodeError;
			existentEmailErrorId = R.string.existentEmailError;
		}
		this.listener = listener;
		this.account=account;
	}

	@Override
	protected void notifyError(Integer result) {
		// The listener is told before the toast appears. It is called without a null check, so a
		// listener must be supplied.
		listener.onError(result);
		showErrorMessageToast();
	}

	@Override
	protected void notifyTechnicalError(Integer result) {
		listener.onError(result);
		showTechnicalErrorMessageToast();
	}

	@Override
	protected void notifyParameterError(Integer result) {
		listener.onError(result);
		showParameterErrorMessageToast();
	}

	@Override
	protected void notifyAddressError(Integer result) {
		listener.onError(result);
		showAddressErrorMessageToast();
	}

	@Override
	protected void notifyZipCodeError(Integer result) {
		listener.onError(result);
		showZipCodeErrorMessageToast();
	}

	@Override
	protected void notifyExistentEmailError(Integer result) {
		listener.onError(result);
		showExistentEmailErrorMessageToast();
	}

	@Override
	protected void notifyUnknownEmailError(Integer result) {

	}

	@Override
	protected void notifyUnknownCardError(Integer result) {

	}

	@Override
	protected void notifyActivatedCardError(Integer result) {

	}

	@Override
	protected void notifyNoActivateCardError(Integer result) {

	}

	@Override
	protected void notifySuccess() {
		listener.onSuccess(account);
		showSuccessMessageToast();
	}

	@Override
	protected Integer sendRequest() {
		SoapObject result = null;
		// Stays 503 (technical error) when the call throws IOException or XmlPullParserException.
		Integer res=ServerSideReturnCodes.TECHNICAL_ERROR;
		try {
			result = httpUtils.soap("createHolder", "", "urn:emoneto-ws-mobile-webapp", HttpUtils.getUrl(), account, null, null, null, null);
			// Logs the account's birth date at info level, between the call and reading its code.
			Log.i("LoggerDebug", "CreateAccountTask - UpdateHolderTask soap object : " + account.getBirthDate());
			res=httpUtils.getResponseCode(result);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return res;
	}
}
