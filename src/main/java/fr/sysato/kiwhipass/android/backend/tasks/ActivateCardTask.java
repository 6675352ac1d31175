/*
 * Sends an activateCard SOAP request for an account and a card, and on success copies the card's
 * uid into both the cached card and the account, then saves both through the singleton managers.
 * sendRequest makes the call and returns the server code, and the notify* methods are the
 * OneHitGenericTask hooks for each outcome. Here only the generic error, unknown-card,
 * already-activated and no-active-card hooks show anything; the technical, parameter, address, zip
 * code and email hooks are empty. The optional listener is told of completion or of a generic
 * error.
 */
package fr.sysato.kiwhipass.android.backend.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.DialogFragment;

import fr.sysato.kiwhipass.android.R;
import fr.sysato.kiwhipass.android.backend.managers.AccountManager;
import fr.sysato.kiwhipass.android.backend.managers.CardCacheManager;
import fr.sysato.kiwhipass.android.backend.model.Account;
import fr.sysato.kiwhipass.android.backend.model.Card;
import fr.sysato.kiwhipass.android.utils.HttpUtils;
import fr.sysato.kiwhipass.android.utils.ServerSideReturnCodes;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class ActivateCardTask extends OneHitGenericTask {
	HttpUtils httpUtils = new HttpUtils();
	private ActivateCardListener listener;
	Account currentAccount;
	Card card;
	/**
	 * These are this class's own copies of the constructor's dialog and context, and notifySuccess
	 * reads this context when it calls the managers.
	 */
	ProgressDialog progressDialog;
	Context context;
	public ActivateCardTask(final Context context, final ProgressDialog progressDialog,
							ActivateCardListener listener, Account currentAccount,
							Card card) {
		super(context,progressDialog);
		successMessageId = R.string.cardActivationSuccess;
		failureMessageId = R.string.genericError;
		technicalErrorId = R.string.technicalError;
		parameterErrorId = R.string.parameterError;
		unknownCardErrorId = R.string.unknownCardError;
		activatedCardErrorId = R.string.activatedCardError;
		noActivateCardErrorId = R.string.noActiveCardError;

		this.listener = listener;
		this.currentAccount=currentAccount;
		this.card=card;
		this.progressDialog=progressDialog;
		this.context=context;
	}

	/**
	 * Callbacks for the caller. This task calls only onActivationComplete and onActivationError,
	 * never onRetryActivateCardClick.
	 */
	public interface ActivateCardListener {
		void onActivationComplete();
		void onActivationError(int error);
		void onRetryActivateCardClick(DialogFragment dialog);
	}

	@Override
	protected void notifyError(Integer result) {
		// The connection-error toast is shown first. The listener is optional, so it is
		// null-checked before it is called.
		showConnectionErrorMessageToast();
		if (this.listener != null) {
			this.listener.onActivationError(result);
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
		// Updates the cached card instead of storing the passed card, and copies only its uid, so
		// the cached card's other fields are kept. The account and the cached card get the same
		// uid before either one is saved.
		Card tempCard = CardCacheManager.getInstance().getCard(context);
		tempCard.setUid(card.getUid());
		currentAccount.setCardUid(card.getUid());
		AccountManager.getInstance().setAccount(currentAccount,context);
		CardCacheManager.getInstance().setCard(tempCard, context);
		if (this.listener != null) {
			this.listener.onActivationComplete();
		}
	}

	@Override
	protected Integer sendRequest() {
		// Starts as TECHNICAL_ERROR, so a code is still returned when the call throws. The
		// exceptions are only printed.
		Integer res=ServerSideReturnCodes.TECHNICAL_ERROR;
		try {
			SoapObject result;
			// Both the account and the card go to the activateCard call; the last three slots are
			// null.
			result = httpUtils.soap("activateCard", "", "urn:emoneto-ws-mobile-webapp", HttpUtils.getUrl(), currentAccount, card, null, null, null);
			res=httpUtils.getResponseCode(result);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return res;
	}
}
