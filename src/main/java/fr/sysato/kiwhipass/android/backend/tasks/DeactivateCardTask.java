/*
 * Sends a suspendCard SOAP request for the current account with a suspension reason. On success it
 * sets the account's card uid to the literal "anyType" and saves the account through
 * AccountManager. Results come back through the OneHitGenericTask hooks: the generic error goes
 * only to the listener, the three card errors show toasts, and the other hooks are empty. The
 * listener is optional and is null-checked before each use.
 */
package fr.sysato.kiwhipass.android.backend.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.DialogFragment;

import fr.sysato.kiwhipass.android.R;
import fr.sysato.kiwhipass.android.backend.managers.AccountManager;
import fr.sysato.kiwhipass.android.backend.model.Account;
import fr.sysato.kiwhipass.android.utils.HttpUtils;
import fr.sysato.kiwhipass.android.utils.ServerSideReturnCodes;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class DeactivateCardTask extends OneHitGenericTask {
	HttpUtils httpUtils = new HttpUtils();
	private DeactivateCardListener listener;
	Account currentAccount;
	String suspensionReason;
	public DeactivateCardTask(final Context context, final ProgressDialog progressDialog,
			DeactivateCardListener listener, Account currentAccount,
			String suspensionReason) {
		super(context,progressDialog);
		// Only the generic, technical, parameter and card error ids are set; the address, zip code
		// and email ids keep the base class's values.
		successMessageId = R.string.cardActivationSuccess;
		failureMessageId = R.string.genericError;
		technicalErrorId = R.string.technicalError;
		parameterErrorId = R.string.parameterError;
		unknownCardErrorId = R.string.unknownCardError;
		activatedCardErrorId = R.string.activatedCardError;
		noActivateCardErrorId = R.string.noActiveCardError;

		this.listener = listener;
		this.currentAccount=currentAccount;
		this.suspensionReason=suspensionReason;
	}
	/**
	 * Callbacks for the caller. This task calls only onDeactivationComplete and
	 * onDeactivationError, never onRetryDeactivateCardClick.
	 */
	public interface DeactivateCardListener {
		void onDeactivationComplete();
		void onDeactivationError(int error);
		void onRetryDeactivateCardClick(DialogFragment dialog);
	}

	@Override
	protected void notifyError(Integer result) {
		// No toast is shown here; the listener alone reports a generic error.
		if (this.listener != null) {
			this.listener.onDeactivationError(result);
		}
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
		showUnknownCardErrorMessageToast();
	}

	@Override
	protected void notifyActivatedCardError(Integer result) {
		showActivatedCardErrorMessageToast();
	}

	@Override
	protected void notifyNoActivateCardError(Integer result) {
		showNoActivateCardErrorMessageToast();
	}

	@Override
	protected void notifySuccess() {
		currentAccount.setCardUid("anyType");
		// context is the field inherited from OneHitGenericTask, since this class declares none.
		AccountManager.getInstance().setAccount(currentAccount,context);
		if (this.listener != null) {
			this.listener.onDeactivationComplete();
		}
	}

	@Override
	protected Integer sendRequest() {
		// Stays 503 (technical error) when the call throws.
		Integer res=ServerSideReturnCodes.TECHNICAL_ERROR;
		SoapObject result=null;
		try {
			// The card slot is null, and the reason goes in the next position after it.
			result = httpUtils.soap("suspendCard", "", "urn:emoneto-ws-mobile-webapp", HttpUtils.getUrl(), currentAccount, null,suspensionReason, null, null);
			res=httpUtils.getResponseCode(result);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return res;
	}
}
