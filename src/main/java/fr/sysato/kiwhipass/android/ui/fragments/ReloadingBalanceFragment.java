package fr.sysato.kiwhipass.android.ui.fragments;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;

import fr.sysato.kiwhipass.android.R;
import fr.sysato.kiwhipass.android.backend.managers.AccountManager;
import fr.sysato.kiwhipass.android.backend.managers.CardCacheManager;
import fr.sysato.kiwhipass.android.backend.managers.TransactionManager;
import fr.sysato.kiwhipass.android.backend.model.Account;
import fr.sysato.kiwhipass.android.backend.model.Card;
import fr.sysato.kiwhipass.android.backend.model.Transaction;
import fr.sysato.kiwhipass.android.backend.tasks.UpdateCardTask;
import fr.sysato.kiwhipass.android.ui.activities.MyTransactionsActivity;
import fr.sysato.kiwhipass.android.ui.activities.OnTheWebActivity;
import fr.sysato.kiwhipass.android.ui.listeners.CardInfoListener;
import fr.sysato.kiwhipass.android.utils.HttpUtils;
import fr.sysato.kiwhipass.android.utils.ReturnCodes;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;

/**
 * Fragment représentant la selection des transactions de type "Reloading
 * balance"
 */
public class ReloadingBalanceFragment extends MyTransactionsFragment {

	private Typeface tfCenturyGothic;

	private Typeface tfCenturyGothicBold;

	private List<Transaction> listOfTransactionDisplay;

	private TextView textViewSoldeRestant;

	private String remainingBalance;

	private TableLayout myTable;
	
	private boolean isLoaded = false;

	/* L'instance de la class Context du Fragment */
	private Context mContext;

	/* L'instance de la class View du Fragment */
	private View mView;

	private UpdateCardTask updateTask;

	private Account currentAccount;

	private LayoutInflater mInflater;

	private ViewGroup mContainer;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Nothing to show once the screen is gone.
			if (getSherlockActivity() == null)
				return;

			if (msg.what == 0)
				getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);

			else if (msg.what == 1)
				getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);

			else if (msg.what == 2)
				refreshTableRow();

		}
	};

	/**
	 * Crée une nouvelle instance de {@link ReloadingBalanceFragment}
	 * 
	 * @return ReloadingBalanceFragment
	 */
	public static ReloadingBalanceFragment create() {
		ReloadingBalanceFragment fragment = new ReloadingBalanceFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		/* Ici on récupère la View du layout */
		mView = inflater.inflate(R.layout.my_transac_rb_fragment, container,
				false);
		mContext = mView.getContext();
		// A new view has an empty table: the next reload() fills it.
		isLoaded = false;

		// On met à jour le solde restant
		textViewSoldeRestant = (TextView) mView
				.findViewById(R.id.textViewSoldeRestant);
		// Keeps the layout's label text as a prefix, so each balance update rebuilds the label
		// from it instead of appending to the previous amount.
		remainingBalance = textViewSoldeRestant.getText().toString();

		// On affiche le solde restant pré-récuperé
		Log.e("ReloadingBalanceFragment", "Card Balance "+ CardCacheManager.getInstance().getCard(mContext).getBalance());
		// The balance is held in cents and divided by 100.0, so 1250 shows as 12.50 in the default
		// locale's currency.
		textViewSoldeRestant
				.setText(remainingBalance
						+ NumberFormat.getCurrencyInstance().format(CardCacheManager.getInstance()
										.getCard(mContext).getBalance() / 100.0));

		mInflater = inflater;
		mContainer = container;

		currentAccount = AccountManager.getInstance().getAccount(mContext);

		Button btn_reloadBalance = (Button) mView
				.findViewById(R.id.buttonReloadBalance);

		btn_reloadBalance.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				displayReloadWebView();
			}
		});

		return mView;
	}
	
	@Override
	public void reload() {
		// Only the first call fetches. Once loaded, the refresh menu item updates just the card
		// balance.
		if(!isLoaded) {
			isLoaded = true;
			TransactionManager.getInstance().getNumberOfCardsTransactions(
				mContext, this, currentAccount);
		}
	}

	public void showNotif() {

		// Création de la notification
		Intent intentNotification = new Intent(mContext,
				MyTransactionsActivity.class);

		// Request code 0 and flags 0: a later call with an equal intent reuses the same
		// PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0,
				intentNotification, 0);
		String notificationDesc = "Votre solde carte est de "+NumberFormat.getCurrencyInstance().format(CardCacheManager.getInstance().getCard(mContext).getBalance()/100.0);

		Notification notification = new Notification.Builder(mContext)
				.setContentIntent(pendingIntent)
				.setSmallIcon(R.drawable.notification)
				.setContentTitle("Alerte solde carte KiWhi")
				.setContentText(notificationDesc)
				.setVibrate(new long[] { 0, 200, 100, 200, 100, 200 })
				.build();

		NotificationManager nm = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Fixed id 1, so each call replaces the previous balance notification instead of adding
		// another.
		nm.notify(1, notification);

	}

	/**
	 * Mise à jour de la carte
	 */
	private void launchUpdateTask() {
		// Cancels any earlier update, so only one card update runs at a time.
		if (updateTask != null)
			updateTask.cancel(true);

		if (currentAccount == null) {
			Intent intent = new Intent();
			String message = getResources().getString(R.string.error_login);
			intent.putExtra(ReturnCodes.MESSAGE_LOGOUT, message);

			// Without an account, the fragment ends the activity and hands back result code 8487
			// with the message_logout extra.
			getActivity().setResult(ReturnCodes.ALL_LOGOUT, intent);

			getActivity().finish();
		} else {
			updateTask = new UpdateCardTask(new CardInfoListener() {

				@Override
				public void onRequestStarted() {
				}

				@Override
				public void onSuccess(Card status) {

					// Rebuilt from the saved prefix plus the cached balance in cents divided by
					// 100.
					textViewSoldeRestant
							.setText(remainingBalance
									+ NumberFormat.getCurrencyInstance().format(CardCacheManager
													.getInstance()
													.getCard(mContext)
													.getBalance() / 100.0));
					// Resets the cache's finished-transaction flag once the new balance is shown.
					CardCacheManager.getInstance().setHasFinishedTransaction(
							false);
				}

				@Override
				public void onSessionExpired() {

				}

				@Override
				public void onError(int code) {

				}
			}, mContext);

			// Arguments are passed in order: token first, then card uid.
			updateTask.execute(currentAccount.getToken(),
					currentAccount.getCardUid());
		}
	}

	/**
	 * Méthode permettant de rafraichir l'affichage du tableau, afin de
	 * l'afficher mieux que par défaut
	 */
	private void refreshTableRow() {

		// Starts at -1 so the header row is added first. An empty list still produces the header
		// alone.
		for (int i = -1; i < listOfTransactionDisplay.size(); i++) {

			addTableRow(i);
		}

	}

	/**
	 * Ajout d'une nouvelle ligne au sein du tableau
	 * 
	 * @param position
	 *            Position de la nouvelle ligne au sein du tableau ( au sein de
	 *            la liste des transactions <code>listOfTransactions</code>),
	 *            -1 pour le header
	 */
	private void addTableRow(int position) {


		TableRow tr = (TableRow) mInflater.inflate(
				R.layout.my_transac_rb_tablerow, mContainer, false);

		TextView txtvDate = (TextView) tr.findViewById(R.id.textViewDate);
		TextView txtvMontant = (TextView) tr.findViewById(R.id.textViewMontant);

		// On affiche le header du tableau

		if (position == -1) {


			// The header only changes colour. Data rows get the regular font.
			txtvDate.setTextColor(-6899407);

			txtvMontant.setTextColor(-6899407);

		} else {

			// Ajout des dates au sein du tableau

			SimpleDateFormat sdfCreationDate = new SimpleDateFormat(
					"dd/MM/yyyy");
			txtvDate.setText(sdfCreationDate.format(listOfTransactionDisplay
					.get(position).getCreationDate()));

			txtvDate.setTypeface(tfCenturyGothic);

			// Ajout des montants au sein du tableau
			txtvMontant.setText(NumberFormat.getCurrencyInstance().format(listOfTransactionDisplay
							.get(position).getAmount()));

			txtvMontant.setTypeface(tfCenturyGothic);

		}
	
		myTable.addView(tr);
		
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.actualiser:
			reload();
			// The balance update runs even when reload() skips the fetch.
			launchUpdateTask();
			return super.onOptionsItemSelected(item);
		case R.id.sort:

			final CharSequence[] sortTypes = { "Date croissante",
					"Date décroissante", "Montant croissant",
					"Montant décroissant" };

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Type de tri");
			builder.setItems(sortTypes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					Toast.makeText(mContext, sortTypes[which], Toast.LENGTH_SHORT)
							.show();

					switch (which) {
					case 0:
						Collections.sort(listOfTransactionDisplay);
						break;
					case 1:

						Collections.sort(listOfTransactionDisplay,
								Collections.reverseOrder());
						break;
					case 2:

						Collections.sort(listOfTransactionDisplay,
								Transaction.compByAmount);
						break;
					case 3:

						Collections.sort(listOfTransactionDisplay,
								Collections.reverseOrder(Transaction.compByAmount));
						break;
					default:

					}

					// On supprime les rows et on les recrées après le tri
					myTable.removeAllViews();
					refreshTableRow();

				}
			});

			AlertDialog alert = builder.create();
			alert.show();

			return super.onOptionsItemSelected(item);

		default:
			return super.onOptionsItemSelected(item);
		}

	}

	private void displayReloadWebView() {

		// Without an account, launchUpdateTask ends the screen with the logout message.
		if (currentAccount == null) {
			launchUpdateTask();
			return;
		}

		// Passed as the hook extra alongside the url for OnTheWebActivity.
		String hook = "result=DONE";

		Intent intent = new Intent(mContext, OnTheWebActivity.class);
		// The account token is appended directly after the reload base URL.
		String url = HttpUtils.getReloadCardUrl() + currentAccount.getToken();
		intent.putExtra("url", url);
		intent.putExtra("hook", hook);

		// Request code 2637 identifies this request when the result comes back.
		startActivityForResult(intent, ReturnCodes.RELOAD_CARD_ACTIVITY);

	}

	/**
	 * Permet de peupler le tableau de la liste des transactions "Reload
	 * balance"
	 */
	private void populateTable() {

		// Récupération des fonts
		tfCenturyGothic = Typeface.createFromAsset(mContext.getAssets(),
				"gothic.ttf");
		tfCenturyGothicBold = Typeface.createFromAsset(mContext.getAssets(),
				"gothicb.ttf");

		// Clears rows from a previous population before the table is looked up again.
		if (myTable != null) {
			myTable.removeAllViews();
		}

		myTable = (TableLayout) mView
				.findViewById(R.id.tableLayoutTransacRS);

		// On crée un thread pour afficher les transactions dans le tableau
		Thread tableThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Envoi du message pour indiquer le début du chargement

				handler.sendEmptyMessage(1);

				// Tri des éléments dans le tableau
				Collections.sort(listOfTransactionDisplay,
						Collections.reverseOrder());
				// Queued after the sort and before 0, so rows are built from the sorted list and
				// the spinner hides afterwards.
				handler.sendEmptyMessage(2);

				handler.sendEmptyMessage(0);
			}
		});

		tableThread.start();

		// Enables the menu only once the list and table exist, because the sort actions use both.
		setHasOptionsMenu(true);

	}

	@Override
	public void onSuccess(Account status) {

		currentAccount = AccountManager.getInstance().getAccount(mContext);
		Log.e("NbTransactions ", currentAccount.getNbTransactions());
		TransactionManager.getInstance().getCardsTransactions(mContext, this, currentAccount);
	}

	@Override
	public void onSuccess(Integer status) {
		// The status value is ignored. The list is read from the manager's reload transactions.
		listOfTransactionDisplay = TransactionManager.getInstance()
				.getReloadTransactions();
		Log.e("NbTransactions from PCF", "" + listOfTransactionDisplay.size());
		populateTable();
	}

	@Override
	public void onError(int code) {
		// The next reload() tries again.
		isLoaded = false;
	}

}
