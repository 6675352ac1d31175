/*
 * Sends an updatePassword SOAP request that carries the current account, and reports the outcome
 * through the OneHitGenericTask hooks. Only the generic error hook and the success hook act, each
 * showing a toast with the password messages set in the constructor; every other error hook is
 * empty. There is no listener, so callers learn the result only from those toasts.
 */
package fr.sysato.kiwhipass.android.backend.tasks;

import android.app.ProgressDialog;
import android.content.Context;

import fr.sysato.kiwhipass.android.R;
import fr.sysato.kiwhipass.android.backend.model.Account;
import fr.sysato.kiwhipass.android.utils.HttpUtils;
import fr.sysato.kiwhipass.android.utils.ServerSideReturnCodes;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class ChangePasswordTask extends OneHitGenericTask {
	HttpUtils httpUtils = new HttpUtils();
	Account currentAccount;
	public ChangePasswordTask(Context context, ProgressDialog progressDialog, Account currentAccount) {
		super(context, progressDialog);
		this.currentAccount = currentAccount;
		// Only the success and failure message ids are set here; the other error ids keep the base
		// class's values.
		successMessageId = R.string.passwordChanged;
		failureMessageId = R.string.passwordChangedError;
	}

	@Override
	protected void notifyError(Integer result) {
		showErrorMessageToast();
	}

	@Override
	protected void notifyTechnicalError(Integer result) {

	}

	@Override
	protected void notifyParameterError(Integer result) {

	}

	@Override
	protected void notifyAddressError(Integer result) {

	}

	@Override
	protected void notifyZipCodeError(Integer result) {

	}

	@Override
	protected void notifyExistentEmailError(Integer result) {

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
		showSuccessMessageToast();
	}

	@Override
	protected Integer sendRequest() {
		// Stays 503 when the call throws IOException or XmlPullParserException, as in
		// ActivateCardTask.
		Integer result=ServerSideReturnCodes.TECHNICAL_ERROR;
		try {
			SoapObject response = httpUtils.soap("updatePassword", "", "urn:emoneto-ws-mobile-webapp",
									HttpUtils.getUrl(), currentAccount, null, null, null, null);
			// Whatever code the server returns, including the specific error codes, is passed back
			// as is.
			result=httpUtils.getResponseCode(response);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return result;
	}
}
