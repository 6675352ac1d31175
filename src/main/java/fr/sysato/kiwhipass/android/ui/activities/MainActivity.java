/*
 * Main menu screen: it shows a grid of four entries that open the account, card, transactions and
 * nearby-stations screens, above a banner with the card balance and serial number. When the stored
 * account has a token, refreshBanner starts an UpdateCardTask at creation and again on each
 * resume. The task reports back through the CardInfoListener methods here: onRequestStarted swaps
 * the banner for the progress bar, onSuccess or onError swap them back, and onSessionExpired
 * closes the screen. Logout and exit are passed to the calling activity as ReturnCodes result
 * codes, and an ALL_LOGOUT coming back from a child screen is forwarded the same way.
 */
package fr.sysato.kiwhipass.android.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import fr.sysato.kiwhipass.android.R;
import fr.sysato.kiwhipass.android.backend.MainMenuItem;
import fr.sysato.kiwhipass.android.backend.enums.CardStatus;
import fr.sysato.kiwhipass.android.backend.managers.AccountManager;
import fr.sysato.kiwhipass.android.backend.model.Account;
import fr.sysato.kiwhipass.android.backend.model.Card;
import fr.sysato.kiwhipass.android.backend.tasks.UpdateCardTask;
import fr.sysato.kiwhipass.android.ui.activities.base.BaseActivity;
import fr.sysato.kiwhipass.android.ui.adapters.MainAdapter;
import fr.sysato.kiwhipass.android.ui.listeners.CardInfoListener;
import fr.sysato.kiwhipass.android.utils.ReturnCodes;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends BaseActivity implements CardInfoListener {

	private static final String TAG = MainActivity.class.getName();

	private ProgressBar progressBar;
	private TextView cardAmountTV, cardNumberTV, messageTV; 
	private Context context;
	/**
	 * Static, so every instance shares one list; onCreate clears it before refilling, otherwise
	 * each recreation, such as a rotation, would add four more entries to the grid.
	 */
	private static List<MainMenuItem> menuItems = new ArrayList<MainMenuItem>();
	private GridView gridView;
	private Account account;
	
	private LinearLayout bannerLayout;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.i("LoggerDebug", "ONCREATE ---------------");
        
        setContentView(R.layout.main);
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
    	context = this;
    	// on récupère l'account en mémoire
    	account = AccountManager.getInstance().getAccount(this);
        // Define the menu
    	menuItems.clear();
        // Account Item
        String item_label = getResources().getString(R.string.myAccount);
        // Each MainMenuItem holds the label, the Intent to start, the icon and a ReturnCodes
        // value, which the adapter uses to build and launch the grid cell.
        Intent intent = new Intent(this, MyAccountActivity.class);
        int resId = R.drawable.main_icon_my_account;
        MainMenuItem item = new MainMenuItem(item_label, intent, resId, ReturnCodes.MAIN_ACCOUNT);
        menuItems.add(item);
        // Card Item
        item_label = getResources().getString(R.string.myCard);
        intent = new Intent(this, MyCardActivity.class);
        resId = R.drawable.main_icon_my_card;
        item = new MainMenuItem(item_label, intent, resId, ReturnCodes.MAIN_CARD);
        menuItems.add(item);
        // Transactions Item
        item_label = getResources().getString(R.string.myTransactions);
        intent = new Intent(this, MyTransactionsActivity.class);
        resId = R.drawable.main_icon_my_transac;
        item = new MainMenuItem(item_label, intent, resId, ReturnCodes.MAIN_TRANC);
        menuItems.add(item);
        // Station Item
        item_label = getResources().getString(R.string.nearStation);
        intent = new Intent(this, MapViewActivity.class);
        resId = R.drawable.main_icon_near_stations;
        item = new MainMenuItem(item_label, intent, resId, ReturnCodes.MAIN_STATIONS);
        menuItems.add(item);
        // Grid View
        gridView = (GridView) findViewById(R.id.gridview);
        gridView.setAdapter(new MainAdapter(this, menuItems));
        // Display 4 items in a row in landscape mode
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
        	// Portrait keeps whatever column count the layout declares; only landscape forces
        	// four, so all entries fit on one row.
        	gridView.setNumColumns(4);
        }

        // Views for the card banner
        cardAmountTV = (TextView) findViewById(R.id.textViewCardBalance);
        cardNumberTV = (TextView) findViewById(R.id.textViewCardNumber);
        progressBar = (ProgressBar) findViewById(R.id.mainProgressBar);
        bannerLayout = (LinearLayout) findViewById(R.id.layoutInfoCard);        
        messageTV = (TextView) findViewById(R.id.textViewMessage);
        
        // A defaut, on cache la barre de progression et le message
        progressBar.setVisibility(View.GONE);
        messageTV.setVisibility(View.GONE);
        
        // A la création, si on a un token, on lance le refresh infos carte
        if(account != null && account.getToken() != null){
        	// With no account or no token, no request is made and the banner keeps its layout
        	// defaults.
        	refreshBanner();
        }
    }
	
	@Override
		protected void onResume() {
		  
		  if(account != null && account.getToken() != null){
			  refreshBanner();
		  }
		  
		  super.onResume();
	    	
		}
	
	/**
	 * Sends the token and the card uid, in that order, to the task, which calls back into this
	 * activity's CardInfoListener methods.
	 */
	private void refreshBanner(){
		UpdateCardTask cardTask = new UpdateCardTask(this, this);
		cardTask.execute(new String[]{account.getToken(), account.getCardUid()});
	}
	
	// Menu
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		
		getSupportMenuInflater().inflate(R.menu.menu_main, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		
		boolean processed = false;
		
		switch (item.getItemId()) {
		case R.id.logout:
			// ALL_LOGOUT tells the caller to log out once this screen has finished.
			setResult(ReturnCodes.ALL_LOGOUT);
			finish();
			processed = super.onOptionsItemSelected(item);
			
			break;

		case R.id.actualiser:
			// The toast is only feedback; the refresh itself is the refreshBanner call below.
			Toast.makeText(this, "Actualisation en cours... (fake)", Toast.LENGTH_SHORT).show();
			refreshBanner();
			processed = super.onOptionsItemSelected(item);
			
			break;
			
		default:
			processed = super.onOptionsItemSelected(item);
		}
		
		return processed;
	}

	@Override
	public void onBackPressed() {
		// Back does not leave straight away: only the positive button finishes, the negative one
		// just closes the dialog.
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(R.string.exitTitle); // message de confirmation de sortie
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.quit),  
			new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// ALL_KILL_PARENTS goes back to the caller so that it can close as well.
						setResult(ReturnCodes.ALL_KILL_PARENTS);
						finish();
					}
		});
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.stay),  
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				}
		});
		alertDialog.show();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Switches on resultCode rather than requestCode, so any child screen that returns
		// ALL_LOGOUT closes this one too, with the child's extras, such as the logout message,
		// passed unchanged.
		switch (resultCode) {
			case ReturnCodes.ALL_LOGOUT:
				setResult(resultCode, data);
				finish();
				break;
		
			default:
				break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	// CardInfoListener interface
	@Override
	public void onSuccess(Card card) {
		progressBar.setVisibility(View.GONE);
		bannerLayout.setVisibility(View.VISIBLE);
		updateBanner(card);

	}

	@Override
	public void onError(int errorCode) {
		progressBar.setVisibility(View.GONE);
		// The banner comes back with whatever text the last successful update left, since nothing
		// is rewritten on error.
		bannerLayout.setVisibility(View.VISIBLE);
	}
	
	private void updateBanner(Card card){
		if(cardAmountTV != null && cardNumberTV != null){
			
			if (card != null) {
				Log.e("Card Status", ""+card.getStatus().toString());
			}
			
			// A null card is handled like a card with INEXISTENT status: a message replaces the
			// amount and serial number.
			if(card == null || card.getStatus() == CardStatus.INEXISTENT){
				messageTV.setText(R.string.noCardMainMessage);
				messageTV.setVisibility(View.VISIBLE);
				cardAmountTV.setVisibility(View.GONE);
				cardNumberTV.setVisibility(View.GONE);
			}
			else if(card.getStatus() == CardStatus.ORDERED){
				messageTV.setText(R.string.cardOrderedMainMessage);
				messageTV.setVisibility(View.VISIBLE);
				cardAmountTV.setVisibility(View.GONE);
				cardNumberTV.setVisibility(View.GONE);
			}
			else{
				messageTV.setVisibility(View.GONE);
				cardAmountTV.setVisibility(View.VISIBLE);
				cardNumberTV.setVisibility(View.VISIBLE);
				
				// Card id
				String serial = card.getUid();
				String serial_label = getResources().getString(R.string.serial, serial);
				// Amount
				double amNum = card.getBalance();
				// The balance is in hundredths of the currency unit. For example, 1250 becomes
				// 12.5, which the French currency format prints as "12,50 €".
				String currency = NumberFormat.getCurrencyInstance(Locale.FRANCE).format(amNum/100);
				String card_amount = getResources().getString(R.string.cardAmount, currency);
				
				// If the serial is null, both views stay visible but keep their previous text.
				if(serial != null){
					cardAmountTV.setText(card_amount);
					cardNumberTV.setText(serial_label);
				}				
			}
		}
		else{
			Log.e(TAG, "Something's wrong with the text views. At least one of them is null.");
		}	
	}

	@Override
	public void onRequestStarted() {
		// Hides the whole banner while loading; onSuccess and onError make it visible again.
		bannerLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onSessionExpired() {
		Intent intent = new Intent();
	    // The error_login text goes under MESSAGE_LOGOUT so that the caller can show why the
	    // session ended.
	    String message = getResources().getString(R.string.error_login);
	    intent.putExtra(ReturnCodes.MESSAGE_LOGOUT, message);
	    setResult(ReturnCodes.ALL_LOGOUT, intent);
	    finish();
	}
	// fin interface
	
}
