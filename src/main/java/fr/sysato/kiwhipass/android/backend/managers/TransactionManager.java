/*
 * Singleton that starts two tasks, one for the number of card transactions and one for the
 * transactions themselves. Each runs behind a non-cancelable progress dialog and reports to the
 * caller's TransactionListener. It also keeps a current Transaction and separate payment and
 * reload lists, which are filled only through the setters.
 */
package fr.sysato.kiwhipass.android.backend.managers;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import fr.sysato.kiwhipass.android.R;
import fr.sysato.kiwhipass.android.backend.model.Account;
import fr.sysato.kiwhipass.android.backend.model.Transaction;
import fr.sysato.kiwhipass.android.backend.tasks.CardsTransactionsTask;
import fr.sysato.kiwhipass.android.backend.tasks.NumberOfCardsTransactionsTask;
import fr.sysato.kiwhipass.android.ui.listeners.TransactionListener;

import java.util.List;

public class TransactionManager {

	private static TransactionManager transactionManager = new TransactionManager();
	private Transaction transaction = null;

	/**
	 * Both lists stay null until set, so callers get null rather than an empty list.
	 */
	private List<Transaction> paymentTransactions = null;
	private List<Transaction> reloadTransactions = null;
	
	public static TransactionManager getInstance() {
		return transactionManager;
	}

	public void getNumberOfCardsTransactions(Context context,
			TransactionListener transactionListener, Account account) {
		// With a null account neither task starts and the listener is never called.
		if (account != null) {
			// create dialog
			ProgressDialog progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(context
					.getText(R.string.gettingNumberOfTransactions));
			progressDialog.setCancelable(false);

			// create transactions task
			NumberOfCardsTransactionsTask numberOfCardsTransactionsTask = new NumberOfCardsTransactionsTask(
					progressDialog, transactionListener, account, context);
			numberOfCardsTransactionsTask.execute();
		}
	}

	public void getCardsTransactions(Context context,
			TransactionListener transactionListener, Account account) {
		// Same guard as above: a null account means no task and no callback.
		if (account != null) {
			// create dialog
			ProgressDialog progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(context
					.getText(R.string.gettingNumberOfTransactions));
			progressDialog.setCancelable(false);

			// create transactions task
			CardsTransactionsTask cardsTransactionsTask = new CardsTransactionsTask(
					progressDialog, transactionListener, account, context);
			cardsTransactionsTask.execute();
		}
	}

	/**
	 * Never returns null: the first call with nothing set creates an empty Transaction and keeps
	 * it.
	 */
	public Transaction getTransaction() {
		if(transaction == null)
			transaction = new Transaction();
		return transaction;
	}
	
	/**
	 * Null is logged and ignored, so once the field is set it can be replaced but never emptied
	 * again.
	 */
	public void setTransaction(Transaction transaction) {
		if (transaction != null)
			this.transaction = transaction;
		else
			Log.e("Warning", "NUll Transaction");
	}

	public List<Transaction> getPaymentTransactions() {
		return paymentTransactions;
	}

	public void setPaymentTransactions(List<Transaction> paymentTransactions) {
		this.paymentTransactions = paymentTransactions;
	}

	public List<Transaction> getReloadTransactions() {
		return reloadTransactions;
	}

	public void setReloadTransactions(List<Transaction> reloadTransactions) {
		this.reloadTransactions = reloadTransactions;
	}
}
