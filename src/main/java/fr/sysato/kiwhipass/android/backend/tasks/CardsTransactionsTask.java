/*
 * Fetches the transactions of the current account's cards over SOAP on a background thread, splits
 * them into a payment list (CONSUME) and a reload list (RELOAD), and stores both in the
 * TransactionManager singleton. The progress dialog is shown before the work and dismissed after
 * it. The listener then gets onSuccess(0) only when the server code is RESULT_CODE_SUCCESS;
 * otherwise an alert is shown and onError(500) is called. The loop bound is the static
 * HttpUtils.objectIndex, which is shared by every HttpUtils user.
 */
package fr.sysato.kiwhipass.android.backend.tasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import fr.sysato.kiwhipass.android.R;
import fr.sysato.kiwhipass.android.backend.enums.TransactionType;
import fr.sysato.kiwhipass.android.backend.managers.AccountManager;
import fr.sysato.kiwhipass.android.backend.managers.TransactionManager;
import fr.sysato.kiwhipass.android.backend.model.Account;
import fr.sysato.kiwhipass.android.backend.model.Transaction;
import fr.sysato.kiwhipass.android.ui.listeners.TransactionListener;
import fr.sysato.kiwhipass.android.utils.HttpUtils;
import fr.sysato.kiwhipass.android.utils.ServerSideReturnCodes;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class CardsTransactionsTask extends AsyncTask<String, Void, List<Transaction>> {

	private HttpUtils httpUtils = new HttpUtils();
	/**
	 * Server return code. It stays -1 if the request throws before a code is read, and that sends
	 * onPostExecute down the error path.
	 */
	private int code=-1;
	private Account currentAccount;
	private TransactionListener transactionListener;
	private ProgressDialog progressDialog;
	private Context context;

	public CardsTransactionsTask(final ProgressDialog progressDialog,
			TransactionListener transactionListener, Account currentAccount,
			Context context) {
		this.currentAccount = currentAccount;
		this.transactionListener = transactionListener;
		this.progressDialog = progressDialog;
		this.context = context;
	}

	@Override
	protected List<Transaction> doInBackground(String... urls) {

		List<Transaction> paymentTransactions = new ArrayList<Transaction>();
		List<Transaction> reloadTransactions = new ArrayList<Transaction>();

		SoapObject result;
		try {
			result = httpUtils.soap("getCardsTransactions", "", "urn:emoneto-ws-mobile-webapp",
								HttpUtils.getUrl(), currentAccount, null, null, null, null);

			code=httpUtils.getResponseCode(result);
			HashMap<String, Object> elements = httpUtils.getResponseElements(result, new HashMap<String, Object>());
			// Walks the keys "0" up to objectIndex-1 in the parsed response map and skips any key
			// with no entry. A transaction whose type is neither CONSUME nor RELOAD goes into
			// neither list.
			for(int i=0;i<HttpUtils.objectIndex;i++) {
				if (elements.get(Integer.toString(i)) != null) {
					HashMap<String, Object> transaction = httpUtils.getTransactionElements((SoapObject) elements.get(Integer.toString(i)), new HashMap<String, Object>());
					Transaction trans = httpUtils.getTransaction(transaction);
					if (trans.getType() == TransactionType.CONSUME) {
						paymentTransactions.add(trans);
					} else if (trans.getType() == TransactionType.RELOAD) {
						reloadTransactions.add(trans);
					}
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// These lines run even after an exception. The manager then holds whatever was parsed
		// before the failure, which may be two empty lists. The account is saved with the context
		// whatever the outcome.
		TransactionManager.getInstance().setPaymentTransactions(paymentTransactions);
		TransactionManager.getInstance().setReloadTransactions(reloadTransactions);
		AccountManager.getInstance().setAccount(currentAccount,context);

		// Only the payment list is returned, and onPostExecute never reads it.
		return paymentTransactions;
	}

	@Override
	protected void onPreExecute() {
		this.progressDialog.show();
	}

	@Override
	protected void onPostExecute(List<Transaction> transactions) {
		progressDialog.dismiss();
		if (code==ServerSideReturnCodes.RESULT_CODE_SUCCESS)
		this.transactionListener.onSuccess(0);
		else{
			this.showErrorMessageToast();
			this.transactionListener.onError(500);
		}
	}

	private void showErrorMessageToast() {
		// Built on the progress dialog's context. The OK button only closes this alert.
		AlertDialog alertDialog= new AlertDialog.Builder(progressDialog.getContext())
				.setMessage(R.string.transacAucune)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create();
		alertDialog.show();
	}
}
