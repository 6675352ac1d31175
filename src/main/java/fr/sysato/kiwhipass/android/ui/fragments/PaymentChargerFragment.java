package fr.sysato.kiwhipass.android.ui.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import fr.sysato.kiwhipass.android.R;
import fr.sysato.kiwhipass.android.backend.enums.TransactionType;
import fr.sysato.kiwhipass.android.backend.managers.AccountManager;
import fr.sysato.kiwhipass.android.backend.managers.TransactionManager;
import fr.sysato.kiwhipass.android.backend.model.Account;
import fr.sysato.kiwhipass.android.backend.model.Transaction;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Fragment représentant la selection des transactions de type "Payment" ou
 * "Charger"
 */
public class PaymentChargerFragment extends MyTransactionsFragment {

	private Typeface century_gothic;

	private Typeface century_gothic_bold;

	private List<Transaction> listOfTransactionDisplay;

	private TableLayout myTable;
	
	private boolean isLoaded = false;

	/* L'instance de la class Context du Fragment */
	private Context mContext;

	/* L'instance de la class View du Fragment */
	private View mView;

	private Account currentAccount;

	private LayoutInflater mInflater;

	private ViewGroup mContainer;

	/**
	 * Messages run on the thread that built the fragment: 0 hides the progress spinner, 1 shows
	 * it, 2 rebuilds the table rows. Other codes are ignored.
	 */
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
	 * Crée une nouvelle instance de {@link PaymentChargerFragment}
	 * 
	 * @return PaymentChargerFragment
	 */
	public static PaymentChargerFragment create() {
		PaymentChargerFragment fragment = new PaymentChargerFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		/* Ici on récupère la View du layout */
		mView = inflater.inflate(R.layout.my_transac_pc_fragment, container,
				false);

		mContext = mView.getContext();
		mInflater = inflater;
		mContainer = container;
		// A new view has an empty table: onViewCreated's reload() fills it.
		isLoaded = false;

		currentAccount = AccountManager.getInstance().getAccount(mContext);
		
		return mView;
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Loading starts once the view exists, because populateTable later looks up the table
		// inside mView.
		reload();
	}

	@Override
	public void reload() {
		// Only the first call fetches. Later calls do nothing until isLoaded is reset, so refresh
		// paths that must always refetch call TransactionManager directly.
		if(!isLoaded) {
			isLoaded = true;
			// Results come back through the listener callbacks below: onSuccess(Account) requests
			// the transaction list, and onSuccess(Integer) fills the table.
			TransactionManager.getInstance().getNumberOfCardsTransactions(
				mContext, this, currentAccount);
		}
	}

	/**
	 * Permet de peupler le tableau de la liste des transactions "Payment" ou
	 * "Charger"
	 */
	private void populateTable() {

		// Récupération des fonts
		century_gothic = Typeface.createFromAsset(mContext.getAssets(),
				"gothic.ttf");
		century_gothic_bold = Typeface.createFromAsset(mContext.getAssets(),
				"gothicb.ttf");



		// Clears rows left by an earlier population, so a second load does not add a second copy
		// of every row.
		if (myTable != null) {
			myTable.removeAllViews();
		}

		myTable = (TableLayout) mView
				.findViewById(R.id.tableLayoutTransacPB);

		// On crée un thread pour afficher les transactions dans le tableau
		Thread tableThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Envoi du message pour indiquer le début du chargement

				handler.sendEmptyMessage(1);
				// Sorts in the reverse of Transaction's natural order, off the main thread.
				// Messages 1, 2 and 0 are queued in that order, so rows are built only after
				// sorting and the spinner hides after the rows exist.
				Collections.sort(listOfTransactionDisplay,
						Collections.reverseOrder());
				handler.sendEmptyMessage(2);

				handler.sendEmptyMessage(0);
			}
		});

		tableThread.start();

		// Enables the menu only once the list and table exist, because the sort actions use both.
		setHasOptionsMenu(true);

	}

	/**
	 * Appel du webservice permettant de récupérer la liste des transactions de
	 * la carte KiWhi
	 */
	private void callWebService() {

		Map<String, Object> objects = new HashMap<String, Object>();
		objects.put("date", new String());

		Map<String, Object> mappings = new HashMap<String, Object>();
		mappings.put("TransactionDisplay", Transaction.class);

		listOfTransactionDisplay = new ArrayList<Transaction>();

	}

	/**
	 * Permet de convertir un {@link SoapObject} en un objet
	 * {@link Transaction}
	 * 
	 * @param soap
	 *            Le {@link SoapObject} à convertir
	 * @return Transaction Transaction obtenu par convertion du soapObject
	 * */
	private Transaction convertToTransactionDisplay(SoapObject soap) {

		// Création du TransactionDisplay
		Transaction transaction = new Transaction();

		// Création du SimpleDateFormat correspondant au format dans lequel la
		// date est donné dans le webservice
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		// Récupération du nombre d'enfants
		int nbBalises = soap.getPropertyCount();

		/*
		 * On récupère tous les différents paramètres de chaque enfant
		 */
		for (int i = 0; i < nbBalises; i++) {

			// On récupère la PropertyInfo correspondant à la balise courante
			PropertyInfo pi = new PropertyInfo();
			// Each child property is matched by exact name. A field whose name is absent keeps its
			// default value in the new Transaction.
			soap.getPropertyInfo(i, pi);

			// On définit la valeur de chaque attribut du TransactionDisplay en
			// fonction de la balise de la PropertyInfo courante
			if (pi.getName().equals("amount")) {
				// Integer.valueOf throws NumberFormatException if the value is not plain integer
				// text; nothing here catches it.
				transaction.setAmount(Integer.valueOf(pi.getValue().toString()));
			} else if (pi.getName().equals("amountHourly")) {
				transaction.setAmountHourly(Integer.valueOf(pi.getValue()
						.toString()));
			} else if (pi.getName().equals("creationDate")) {
				String tmpCreationDate = soap
						.getPropertyAsString("creationDate");
				// Keeps the first ten characters, the yyyy-MM-dd part, so a value like
				// yyyy-MM-ddTHH:mm:ss loses its time of day. A value shorter than ten characters
				// throws StringIndexOutOfBoundsException.
				tmpCreationDate = tmpCreationDate.substring(0, 10);

				Date creationDate = null;
				try {
					creationDate = sdf.parse(tmpCreationDate);
				} catch (ParseException e) {
					Log.e("PaymentChargerFragment", "Parsing error in attribute creationDate : "+ e.getMessage());
				}

				// Stays null when parsing fails, so callers that format this date must cope with
				// null.
				transaction.setCreationDate(creationDate);

			} else if (pi.getName().equals("idTransaction")) {
				transaction.setIdTransaction(Long.valueOf(pi.getValue().toString()));
			} else if (pi.getName().equals("refCard")) {
				transaction.setRefCard(pi.getValue().toString());
			} else if (pi.getName().equals("stationName")) {
				transaction.setStationName(pi.getValue().toString());
			} else if (pi.getName().equals("time")) {
				String tmpTime = soap.getPropertyAsString("time");
				// Same truncation as creationDate: only the day is kept, so time parses to
				// midnight.
				tmpTime = tmpTime.substring(0, 10);

				Date time = null;
				try {
					time = sdf.parse(tmpTime);
				} catch (ParseException e) {
					Log.e("PaymentChargerFragment", "Parsing error in attribute time : "
							+ e.getMessage());
				}

				transaction.setTime(time);
			} else if (pi.getName().equals("type")) {
				// Only CONSUME is mapped. Any other value leaves the type unset.
				if (pi.getValue().toString().equals("CONSUME")) {
					transaction.setType(TransactionType.CONSUME);
				} else {
					Log.i("PaymentChargerFragment", "Le type de transaction "+ pi.getName().toString() + " n'est pas géré");
				}
			} else {
				Log.i("PaymentChargerFragment", "Erreur, balise "+ pi.getName().toString() + " non reconnue !");
			}
		}

		return transaction;

	}

	/**
	 * Méthode permettant de rafraichir l'affichage du tableau, afin de l'afficher mieux
	 * que par défaut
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
				R.layout.my_transac_pc_tablerow, mContainer, false);

		TextView tv_nomStation = (TextView) tr
				.findViewById(R.id.textViewNomStation);
		TextView tv_date = (TextView) tr.findViewById(R.id.textViewDate);
		TextView tv_duree = (TextView) tr.findViewById(R.id.textViewDuree);
		TextView tv_montant = (TextView) tr.findViewById(R.id.textViewMontant);

		// On affiche le header du tableau

		if (position == -1) {

			// The header row uses the bold font and a fixed colour. Data rows keep the layout's
			// colour.
			tv_nomStation.setTypeface(century_gothic_bold);
			tv_nomStation.setTextColor(-8772224);

			tv_date.setTypeface(century_gothic_bold);
			tv_date.setTextColor(-8772224);

			tv_duree.setTypeface(century_gothic_bold);
			tv_duree.setTextColor(-8772224);

			tv_montant.setTypeface(century_gothic_bold);
			tv_montant.setTextColor(-8772224);

			// On affiche les données
		} else {
			String nomStation = listOfTransactionDisplay.get(position)
					.getStationName();
			tv_nomStation.setText(nomStation);
			tv_nomStation.setTypeface(century_gothic);

			// Affichage de la date
			SimpleDateFormat sdfCreationDate = new SimpleDateFormat(
					"dd/MM/yyyy");
			tv_date.setText(sdfCreationDate.format(listOfTransactionDisplay
					.get(position).getTransactionDate()));
			tv_date.setTypeface(century_gothic_bold);

			// Affichage de la durée de stationement
			// On utilise ici l'attribut "creation date"

			SimpleDateFormat sdfDuree = new SimpleDateFormat("HH:mm");
			tv_duree.setText(sdfDuree.format(listOfTransactionDisplay.get(
					position).getCreationDate()));
			tv_duree.setTypeface(century_gothic);

			// Affichage du montant

			tv_montant.setText(NumberFormat.getCurrencyInstance().format(
					listOfTransactionDisplay.get(position).getAmount()));
			tv_montant.setTypeface(century_gothic_bold);

		}
	
		myTable.addView(tr);
		
	}


	public void onCreateOptionsMenu(Menu menu) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// Calls the manager directly rather than reload(), so this refetches even after the first
		// load.
		case R.id.actualiser:
			TransactionManager.getInstance().getNumberOfCardsTransactions(
					mContext, this, currentAccount);
			return super.onOptionsItemSelected(item);
		case R.id.sort:

			final CharSequence[] sortTypes = { "Date croissante",
					"Date décroissante", "Montant croissant",
					"Montant décroissant" };

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Type de tri");
			builder.setItems(sortTypes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					Toast.makeText(mContext, sortTypes[which], Toast.LENGTH_SHORT).show();

					// The case indexes follow the order of sortTypes. Cases 0 and 1 use
					// Transaction's natural order, and cases 2 and 3 use compByAmount.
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

	@Override
	public void onSuccess(Integer status) {
		// The status value is ignored. The list is read from the manager, which must already hold
		// the payment transactions.
		listOfTransactionDisplay = TransactionManager.getInstance()
				.getPaymentTransactions();
		Log.e("NbTransactions from PCF", "" + listOfTransactionDisplay.size());
		populateTable();
	}

	/**
	 * The table keeps any previous rows and the spinner state is unchanged; the next reload() tries
	 * again.
	 */
	@Override
	public void onError(int code) {
		isLoaded = false;
	}

	@Override
	public void onSuccess(Account status) {
		// Re-reads the stored account instead of using the callback argument.
		currentAccount = AccountManager.getInstance().getAccount(mContext);
		Log.e("NbTransactions", "");
		TransactionManager.getInstance().getCardsTransactions(mContext, this, currentAccount);
	}

}
