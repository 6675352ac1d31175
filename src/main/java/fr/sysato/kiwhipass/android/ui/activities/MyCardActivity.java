/*
 * Shows the user's card in one of two layouts chosen by its CardStatus: a no-card layout with
 * either an order button or an in-progress message, and an active layout with balance and number.
 * The card first comes from CardCacheManager. UpdateCardTask then refreshes it from the server
 * with the account token and card uid, and reports back through onSuccess or onSessionExpired.
 * Ordering and reloading happen in OnTheWebActivity, while activation and deactivation go through
 * dialog fragments whose listeners land in the callbacks here; each callback ends by relaunching
 * the update task or redrawing. A missing account or an expired session returns ALL_LOGOUT to the
 * caller and finishes.
 */
package fr.sysato.kiwhipass.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;

import fr.sysato.kiwhipass.android.KPApplication;
import fr.sysato.kiwhipass.android.R;
import fr.sysato.kiwhipass.android.backend.enums.CardStatus;
import fr.sysato.kiwhipass.android.backend.managers.AccountManager;
import fr.sysato.kiwhipass.android.backend.managers.CardCacheManager;
import fr.sysato.kiwhipass.android.backend.model.Account;
import fr.sysato.kiwhipass.android.backend.model.Card;
import fr.sysato.kiwhipass.android.backend.tasks.ActivateCardTask;
import fr.sysato.kiwhipass.android.backend.tasks.DeactivateCardTask;
import fr.sysato.kiwhipass.android.backend.tasks.UpdateCardTask;
import fr.sysato.kiwhipass.android.ui.activities.base.BaseFragmentActivity;
import fr.sysato.kiwhipass.android.ui.fragments.ActivateCardDialogFragment;
import fr.sysato.kiwhipass.android.ui.fragments.DeactivateCardDialogFragment;
import fr.sysato.kiwhipass.android.ui.listeners.CardInfoListener;
import fr.sysato.kiwhipass.android.utils.HttpUtils;
import fr.sysato.kiwhipass.android.utils.ReturnCodes;

import java.text.NumberFormat;

/**
 * Displays the data of the card of the user, and allows him to order a card.
 * 
 */
public class MyCardActivity extends BaseFragmentActivity implements CardInfoListener, ActivateCardTask.ActivateCardListener, DeactivateCardTask.DeactivateCardListener {
	private static final String TAG = MyCardActivity.class.getName();

	// Fields
	private TextView tvCardBalance;
	private TextView tvCardNumber;
	private TextView tvNoCard;
	private Button orderButton;
	/**
	 * Read in onCreate and again after activation. Its token and card uid feed every update task
	 * and every web URL.
	 */
	private Account currentAccount;
	/**
	 * Never null once displayCardInfo has run, because a missing card is replaced by an INEXISTENT
	 * one.
	 */
	private Card myCard;
	private LinearLayout noCardLayout;
	private LinearLayout activeCardLayout;
	/**
	 * At most one refresh is kept: launchUpdateTask and onDestroy cancel the previous task before
	 * anything else.
	 */
	private UpdateCardTask updateTask;
	private LinearLayout inactiveCardLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_card);
		setScreenTitle(R.string.myCard);

		setChild(true);
		currentAccount = AccountManager.getInstance().getAccount(this);

		// Getting the views
		tvCardBalance = (TextView) findViewById(R.id.textViewCardBalanceValue);
		tvCardNumber = (TextView) findViewById(R.id.textViewCardNumberValue);
		tvNoCard = (TextView) findViewById(R.id.noCardTextView);
		orderButton = (Button) findViewById(R.id.buttonOrderCard);
		noCardLayout = (LinearLayout) findViewById(R.id.layoutNoCard);
		activeCardLayout = (LinearLayout) findViewById(R.id.layoutActiveCard);

		// Filling the fields
		myCard = CardCacheManager.getInstance().getCard(this);
		// Shows cached data at once, so the screen is filled before the network refresh answers.
		displayCardInfo();

		// Launches the update task, if the account is filled
		launchUpdateTask();
	}

	@Override
	protected void onResume() {
		super.onResume();
		KPApplication.getInstance().trackScreenView(getString(R.string.kiwhi_analytics_screen_android_ma_carte));
	}

	/**
	 * Launches the UpdateCardTask, or cancels if it was already launched
	 */
	private void launchUpdateTask() {
		if (updateTask != null) {
			// Cancels an earlier refresh so that only the newest task's result is expected in
			// onSuccess.
			updateTask.cancel(true);
		}

		if (currentAccount == null) {
            // We go back to login screen if there is no account.
            Intent intent = new Intent();
            String message = getResources().getString(R.string.error_login);
            intent.putExtra(ReturnCodes.MESSAGE_LOGOUT, message);
            setResult(ReturnCodes.ALL_LOGOUT, intent);
            finish();
        } else {
			updateTask = new UpdateCardTask(this, this);
			// The token and card uid are the task's two parameters. The task calls back into this
			// activity through the listener passed twice above.
			updateTask.execute(currentAccount.getToken(), currentAccount.getCardUid());
		}
	}

	@Override
	protected void onDestroy() {
		// The screen is gone: its card update must not call back into it.
		if (updateTask != null) {
			updateTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		// Runs each time the screen comes back into view, including after OnTheWebActivity closes
		// from an order or a reload, so the card is refreshed after every web visit.
		super.onRestart();
		// Launches the update task, if the account is filled
		launchUpdateTask();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			// Goes back to the main menu
			this.finish();
			return super.onOptionsItemSelected(item);

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Display the card info, or hide them if there is no card yet
	 */
	private void displayCardInfo() {
		// Without any card known, store an inexistent one
		if (myCard == null) {
			myCard = new Card();
			// A placeholder with INEXISTENT status, so the no-card layout with the order button is
			// chosen below.
			myCard.setStatus(CardStatus.INEXISTENT);
			myCard.retain(this);
		}

		// INEXISTENT and ORDERED both mean there is no usable card yet. Any other status, such as
		// ACTIVATED, takes the active layout.
		if ((myCard.getStatus() == CardStatus.INEXISTENT) || (myCard.getStatus() == CardStatus.ORDERED)) {
			noCardLayout.setVisibility(View.VISIBLE);
			activeCardLayout.setVisibility(View.GONE);

			// If we ordered, display a text saying it's being processed
			if (myCard.getStatus() == CardStatus.ORDERED) {
				tvNoCard.setText(R.string.orderInProgress);
				orderButton.setVisibility(View.GONE);
			}
			// Otherwise it means we never ordered the card before, so we display a button to order
			else {
				tvNoCard.setText(R.string.orderMessage);
				orderButton.setVisibility(View.VISIBLE);
			}

		} else {
			noCardLayout.setVisibility(View.GONE);
			activeCardLayout.setVisibility(View.VISIBLE);

			// Formatting the balance (stored in cents) in the local currency
			String balance = NumberFormat.getCurrencyInstance().format(myCard.getBalance() / 100);
			tvCardBalance.setText(balance);
			// The uid is shown as is, with no formatting.
			tvCardNumber.setText(myCard.getUid());
		}
	}

	/**
	 * Replaces the displayed card with the server's version and redraws. It also clears
	 * CardCacheManager's finished-transaction flag, which OnTheWebActivity sets to true when the
	 * portal page is reached.
	 */
	@Override
	public void onSuccess(Card card) {
		// Retrieving the card
		myCard = card;
		// Displays its info on the screen
		displayCardInfo();
		// We finished the transaction making, so we reset the flag in the manager
		CardCacheManager.getInstance().setHasFinishedTransaction(false);
	}

	// Useless in this activity but necessary to implement in CardInfoListener
	@Override
	public void onError(int errorCode) {
	}

	@Override
	public void onRequestStarted() {

	}

	/**
	 * Handled like a missing account: ALL_LOGOUT and the login error message go back to the
	 * caller, which forwards them.
	 */
	@Override
	public void onSessionExpired() {
		// If an error occurs for example (not authenticated), we go back to the main menu
		Intent intent = new Intent();
		String message = getResources().getString(R.string.error_login);
		intent.putExtra(ReturnCodes.MESSAGE_LOGOUT, message);
		setResult(ReturnCodes.ALL_LOGOUT, intent);
		finish();
	}

	/**
	 * Opens the WebView to order the card
	 * 
	 * @param vue
	 */
	public void displayOrderScreen(View vue) {

		KPApplication.getInstance().trackEvent(getString(R.string.kiwhi_analytics_event_category), getString(R.string.kiwhi_analytics_event_action), getString(R.string.kiwhi_analytics_event_android_commander_une_carte));

		// The web view returns to this activity once a URL contains the hook
		String hook = "result=DONE";
		// OnTheWebActivity finishes with ALL_WEBVIEW_HOOKED as soon as a loaded URL contains the
		// hook "result=DONE". It first marks the cached card ORDERED.
		Intent intent = new Intent(MyCardActivity.this, OnTheWebActivity.class);

		// Putting the URL
		String url = HttpUtils.getOrderCardUrl() + currentAccount.getToken();

		intent.putExtra(OnTheWebActivity.URL_PARAM, url);
		intent.putExtra(OnTheWebActivity.HOOK_PARAM, hook);

		// Answered in onActivityResult under ORDER_CARD_ACTIVITY.
		startActivityForResult(intent, ReturnCodes.ORDER_CARD_ACTIVITY);

	}

	@Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	   // Switched on the request code, and only an order is handled. A reload result is ignored
	   // here, and its refresh comes from onRestart instead.
	   switch (requestCode) {
	   case ReturnCodes.ORDER_CARD_ACTIVITY:
	   	// If we correctly ordered
		   if (resultCode == ReturnCodes.ALL_WEBVIEW_HOOKED) {
			   Toast.makeText(this, R.string.orderOK, Toast.LENGTH_LONG).show();
			   if (myCard == null) {
				   myCard = new Card();
			   }
			   // The screen switches to the in-progress message right away, before the server
			   // confirms. The update task started next then asks the server for the real status.
			   myCard.setStatus(CardStatus.ORDERED);
			   displayCardInfo();

			   //We update the status of the card on the server by launching the task
			   launchUpdateTask();
		   }
		   break;
		default:
		   break;
	   }

   }

	/**
	 * Pops up a window that asks the user for the code received from KiwhiPass
	 * 
	 * @param vue
	 */
	public void displayActivationPopup(View vue) {
		Log.d(TAG, "Activation popup displayed");

		// The dialog gets both account and card. Its outcome arrives in onActivationComplete,
		// onActivationError or onRetryActivateCardClick.
		ActivateCardDialogFragment fragment = ActivateCardDialogFragment.create(currentAccount, myCard);
    fragment.show(getSupportFragmentManager(), "activate_card");
	}

	@Override
	public void onRetryActivateCardClick(DialogFragment dialog) {
		// null fills the unused View argument, and a fresh dialog replaces the one that failed.
		displayActivationPopup(null);
	}

	@Override
	public void onActivationComplete() {
		Log.i(TAG, "Activation completed with no error.");
		Card card = CardCacheManager.getInstance().getCard(this);
		if (card == null) {
			card = new Card();
		}
      Log.i(TAG, card.getUid() + "");
		// Get an updated version of the account with card uid.
		currentAccount = AccountManager.getInstance().getAccount(this);
		card.setStatus(CardStatus.ACTIVATED);

      Log.e("Activation Complete UID", currentAccount.getCardUid());

      // We update the status of the card on the server by launching the task
      launchUpdateTask();
      // myCard is taken from the cache again, not from the local card above. If the cache has
      // none, displayCardInfo falls back to INEXISTENT.
      myCard = CardCacheManager.getInstance().getCard(this);
      displayCardInfo();
	}

	@Override
	public void onActivationError(int code) {
		Log.i(TAG, "Activation failed with code " + code);
		// Do nothing
	}

	/**
	 * Shows a warning window asking to the user if he wants to deactivate his card. If so, then launches a deactivation task
	 * 
	 * @param view
	 */
	public void deactivateCard(View view) {
		// The result comes back through onDeactivationComplete or onDeactivationError.
		DeactivateCardDialogFragment frag = DeactivateCardDialogFragment.create(currentAccount);
		frag.show(getSupportFragmentManager(), "activate_card");
	}

	/**
	 * Opens the WebView to reload the card
	 * 
	 * @param vue
	 */
	public void reloadCard(View vue) {

		Log.i(TAG, "Displaying the webview with the reload Card screen.");

		// The web view returns to this activity once a URL contains the hook
		String hook = "result=DONE";

		Intent intent = new Intent(MyCardActivity.this, OnTheWebActivity.class);

		// Putting the URL
		String url = HttpUtils.getReloadCardUrl() + currentAccount.getToken();
		intent.putExtra(OnTheWebActivity.URL_PARAM, url);
		intent.putExtra(OnTheWebActivity.HOOK_PARAM, hook);

		// No branch of onActivityResult handles this request. Coming back triggers onRestart,
		// which refreshes the balance.
		startActivityForResult(intent, ReturnCodes.RELOAD_CARD_ACTIVITY);

	}

	@Override
	public void onDeactivationComplete() {
		// Reuses onRestart to relaunch the card refresh after a deactivation.
		onRestart();
	}

	@Override
	public void onDeactivationError(int code) {
		// Even after a failure the card is refreshed, so the screen shows the server's current
		// status.
		launchUpdateTask();
	}

	@Override
	public void onRetryDeactivateCardClick(DialogFragment dialog) {
		// Nothing
	}

}
